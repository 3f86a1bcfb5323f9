/*
 * Plays the Weex host for InfraredWXModule. start builds the fake emitter, an Activity, the fake
 * dongle if one is asked for, and a module bound to a WXSDKInstance on that Activity. call finds a
 * @JSMethod by name through reflection and collects whatever the method hands to its callback. run
 * reads a JSON script and, for each call, prints the answers and what the emitter and the dongle
 * received, clearing both between calls; it then destroys the module. InfraredWXModuleTest reuses
 * start, call and the static emitter.
 */
package com.obbevel.infrared;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the Weex host's part for the module, with stand-ins for the emitter and the dongle. Started by
 * mvn -B test -Dtest=InfraredExample -Dcalls=example/phone.json; the calls file says whether there is
 * an emitter, whether the dongle is "none", "asking" or "granted", and which JS methods to call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeUsbDongle.class)
public class InfraredExample {

    /**
     * Static so that the tests can read it after start; every start replaces it with a new one.
     */
    static FakeIrEmitter emitter;

    /** Sets up the stand-ins, then an Activity, a WXSDKInstance on it and the module. */
    static InfraredWXModule start(boolean hasEmitter, String usb) {
        // Registered before the module is built, so the module's first lookup of the IR service
        // finds this emitter.
        emitter = FakeIrEmitter.install(hasEmitter);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // "none" attaches nothing and "granted" attaches with permission; any other value, such as
        // "asking", attaches without permission.
        if (!usb.equals("none")) {
            FakeUsbDongle.attach(activity, usb.equals("granted"));
        }
        InfraredWXModule module = new InfraredWXModule();
        // The module's page is set directly, as the host would do before calling it.
        module.mWXSDKInstance = new WXSDKInstance(activity);
        return module;
    }

    /** Calls the @JSMethod of that name as Weex does, and gives what it called back. */
    static List<Object> call(InfraredWXModule module, String name, JSONObject options) throws Exception {
        List<Object> answers = new ArrayList<>();
        // Each invoke of the callback appends one answer. A method that never calls back leaves
        // the list empty, which the "asking" test expects from check.
        JSCallback callback = answers::add;
        for (Method method : InfraredWXModule.class.getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JSMethod.class)) {
                // One parameter means a callback-only method such as check; otherwise options go
                // first. A name with no @JSMethod invokes nothing and returns an empty list.
                method.invoke(module, method.getParameterCount() == 1
                        ? new Object[]{callback} : new Object[]{options, callback});
            }
        }
        return answers;
    }

    @Test
    public void run() throws Exception {
        // The script's path comes from the system property calls, defaulting to
        // example/phone.json.
        JSONObject calls = JSON.parseObject(new String(Files.readAllBytes(
                Paths.get(System.getProperty("calls", "example/phone.json"))), StandardCharsets.UTF_8));
        // A missing "emitter" counts as false, but "usb" must be present, since start calls equals
        // on it.
        InfraredWXModule module = start(calls.getBooleanValue("emitter"), calls.getString("usb"));
        for (Object item : calls.getJSONArray("calls")) {
            JSONObject call = (JSONObject) item;
            System.out.println(call.getString("method") + " " + call.getJSONObject("options"));
            System.out.println("  answers: " + call(module, call.getString("method"), call.getJSONObject("options")));
            System.out.println("  emitter got: " + emitter.sent);
            System.out.println("  dongle got: " + FakeUsbDongle.written);
            // Cleared so that each printout shows only the traffic of that one call.
            emitter.sent.clear();
            FakeUsbDongle.written.clear();
        }
        module.destroy();
        System.out.println("destroy: dongle connection closed: " + FakeUsbDongle.closed);
    }
}
