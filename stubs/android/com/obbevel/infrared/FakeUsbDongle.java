// Stands in for the USB IR dongle: the attached device and the connection that the module opens on it.
package com.obbevel.infrared;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * A shadow of UsbDeviceConnection, for @Config(shadows = ...): it keeps what is written to the OUT
 * endpoint, as hex, answers every read with nothing, and notes when it is closed.
 */
@Implements(UsbDeviceConnection.class)
public class FakeUsbDongle extends ShadowUsbDeviceConnection {

    public static final List<String> written = new ArrayList<>();
    public static boolean closed;

    /** Attaches the dongle (vendor 20785, product 8199): interface 0 with bulk IN 0 and bulk OUT 1. */
    public static void attach(Context context, boolean permitted) {
        written.clear();
        closed = false;
        UsbInterface intf = new UsbInterface(0, 0, "ir", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        intf.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "ir", 0, 50);
        config.setInterfaces(new UsbInterface[]{intf});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 20785, 8199, 0, 0, 0,
                "maker", "IR dongle", "1.0", new UsbConfiguration[]{config}, "0001",
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, permitted);
    }

    /**
     * Reads always give 0 bytes and writes always report the full length, where a real connection
     * returns the bytes moved or -1 on failure.
     */
    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
            return 0;
        }
        written.add(StringUtils.bytes2HexString(Arrays.copyOf(buffer, length)));
        return length;
    }

    /**
     * Only sets the flag; the real close releases the device connection.
     */
    @Implementation
    protected void close() {
        closed = true;
    }
}
