// Stands in for the phone's built-in IR emitter: the system's IR service, which Robolectric lacks.
package com.obbevel.infrared;

import android.content.Context;
import android.hardware.IConsumerIrService;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registered before the module's first lookup, so that the real ConsumerIrManager talks to it. It
 * says whether there is an emitter and keeps what was transmitted, as "frequency [pattern]".
 */
public class FakeIrEmitter extends IConsumerIrService.Stub {

    public final List<String> sent = new ArrayList<>();
    private final boolean present;

    private FakeIrEmitter(boolean present) {
        this.present = present;
    }

    public static FakeIrEmitter install(boolean present) {
        FakeIrEmitter emitter = new FakeIrEmitter(present);
        ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class, emitter);
        return emitter;
    }

    @Override
    public boolean hasIrEmitter() {
        return present;
    }

    /**
     * Records even when present is false; the system IR service throws when there is no emitter.
     */
    @Override
    public void transmit(String packageName, int carrierFrequency, int[] pattern) {
        sent.add(carrierFrequency + " " + Arrays.toString(pattern));
    }

    @Override
    public int[] getCarrierFrequencies() {
        return new int[0];
    }
}
