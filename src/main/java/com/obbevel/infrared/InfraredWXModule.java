/*
 * Exposes infrared sending to Weex JavaScript through send, send1, control and check, which run
 * off the UI thread and act only when the instance context is an Activity. Each sending method
 * first looks for an attached USB device with a fixed vendor and product ID. Without one, it falls
 * back to the phone's own emitter via GlInfrared. With one, it checks permission, opens the
 * device, claims interface 0, turns the data into command strings with StringUtils and
 * bulk-transfers them. getUsbDevice stores the UsbManager in a field that the permission and
 * connection steps read, so it must run first, and the open connection and endpoints stay in
 * fields until the next send or destroy.
 */
package com.obbevel.infrared;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class InfraredWXModule extends WXSDKEngine.DestroyableModule {

    /**
     * Keys read from the options object passed in from JavaScript: index and type pick a stored
     * code in send1, and data1 to data4 are the four byte values for send.
     */
    public String INDEX = "index";
    public String TYPE = "type";
    public String DATA1 = "data1";
    public String DATA2 = "data2";
    public String DATA3 = "data3";
    public String DATA4 = "data4";

    @JSMethod(uiThread = false)
    public void send(JSONObject options, JSCallback callback) {
        // When the context is not an Activity, nothing runs and the callback is not invoked.
        if(mWXSDKInstance.getContext() instanceof  Activity ){
            Integer data1 = options.getInteger(DATA1);
            Integer data2 = options.getInteger(DATA2);
            Integer data3 = options.getInteger(DATA3);
            Integer data4 = options.getInteger(DATA4);

            // getInteger yields null for an absent key, so any missing value ends with code 1
            // before anything is transmitted.
            if(data1==null||data2==null||data3==null||data4==null){
                JSONObject result = new JSONObject();
                result.put("code",1);
                result.put("msg","缺少参数，请核查");
                callback.invoke(result);
                return;
            }

            // Without the USB device, the built-in emitter sends the same four values, and
            // GlInfrared reports the outcome itself.
            UsbDevice usbDevice = getUsbDevice();
            if(usbDevice==null){
                GlInfrared infrared = new GlInfrared(mWXSDKInstance.getContext());
                infrared.send(data1, data2, data3, data4, callback);
                return;
            }

            // The USB device gets the same pattern as decimal strings, so {9000, 4500, 560, ...}
            // becomes "9000", "4500", "560", together with the frequency string "38000".
            int[] pattern = NecPattern.buildPattern(data1, data2, data3, data4);
            String[] codes = new String[pattern.length];
            for(int i= 0;i<pattern.length;i++){
                codes[i] = String.valueOf(pattern[i]);
            }

            sendData(usbDevice,codes,"38000",callback);
        }
    }

    /**
     * Sends one of the codes stored in CodeUtils; type chooses the tables, the frequency and the
     * control value, and index must be a valid position in the chosen tables.
     */
    @JSMethod(uiThread = false)
    public void send1(JSONObject options, JSCallback callback) {
        if(mWXSDKInstance.getContext() instanceof  Activity ) {
            Integer index = options.getInteger(INDEX);
            Integer type = options.getInteger(TYPE);
            if (index == null || type == null) {
                JSONObject result = new JSONObject();
                result.put("code", 1);
                result.put("msg", "缺少参数，请核查");
                callback.invoke(result);
                return;
            }
            String counts = null;
            String control;
            String frequency;
            String codes[];
            // For type 2, indexes 4 and 5 store a third element that becomes the control value and
            // is dropped from codes, so {a, b, c} becomes codes {a, b} with control c. Other
            // indexes use control "1".
            if (type == 2) {
                frequency = CodeUtils.zaoyeFrequency[index];
                codes = CodeUtils.zaoyeCodes.get(index);
                if(index !=4&& index != 5){
                    control = "1";
                } else {
                    control = codes[2];
                    codes =new String[] {codes[0], codes[1]};
                }
            } else if(type == 3) {
                frequency = "38500";
                control = CodeUtils.wasteCount[index];
                codes = CodeUtils.wasteCodes.get(index);
            } else{
                control = CodeUtils.otherCount[index];
                codes = CodeUtils.otherCodes.get(index);
                counts = CodeUtils.otherCount1[index];
                frequency = "38000";
            }

            UsbDevice usbDevice = getUsbDevice();
            if(usbDevice==null){
                GlInfrared infrared = new GlInfrared(mWXSDKInstance.getContext());
                JSONObject result = new JSONObject();
                boolean has = infrared.hasIrEmitter();
                if(has){
                    // When counts is set, control is not used here, and "1,2" gives two
                    // transmissions. Without counts, a single transmission passes control as the
                    // second argument of getSendDatas.
                    if(counts != null){
                        // send the code once per count in the comma-separated list
                        for(String count : counts.split(",")){
                            int[] datas = CodeUtils.getSendDatas(codes, Integer.valueOf(count));
                            infrared.send1 (Integer.valueOf(frequency), datas);
                        }
                    } else {
                        int[] datas = CodeUtils.getSendDatas(codes, Integer.valueOf(control));
                        infrared.send1 (Integer.valueOf(frequency), datas);
                    }
                    // Code 0 only means the patterns were handed to the emitter, because transmit
                    // returns nothing.
                    result.put("code",0);
                    callback.invoke(result);
                }else{
                    result.put("code", 1);
                    result.put("msg", "当前设备不支持红外遥控");
                    callback.invoke(result);
                }

                return;
            }
            // The USB path never uses counts. Only type 2 indexes other than 4 and 5 go through
            // sendData, which takes no control value; every other case sends a single command
            // built with control by sendData2.
            if(type == 2) {
                if(index ==4||index == 5){
                    sendData2(usbDevice, codes, frequency, control, callback);
                }else {
                    sendData(usbDevice, codes, frequency, callback);
                }
            } else {
                sendData2(usbDevice, codes, frequency, control, callback);
            }
        }
    }

    /**
     * Sends a raw pattern given by JavaScript as a frequency string and a comma-separated list of
     * values, for example frequency "38000" and data "9000,4500,560".
     */
    @JSMethod(uiThread = false)
    public void control(JSONObject options, JSCallback callback) {
        if(mWXSDKInstance.getContext() instanceof  Activity ){
            String frequency = options.getString("frequency");
            String data = options.getString("data");
            JSONObject result = new JSONObject();
            if(frequency==null||data==null||frequency.length()==0||data.length()==0){
                result.put("code",1);
                result.put("msg","缺少参数，请核查");
                callback.invoke(result);
                return;
            }
            String[] datas = data.split(",");

            UsbDevice usbDevice = getUsbDevice();
            // Integer.valueOf throws NumberFormatException on any non-numeric entry or frequency,
            // before anything is transmitted.
            if(usbDevice==null){
                int[] ints = new int[datas.length];
                for(int i=0;i<datas.length;i++){
                    ints[i] = Integer.valueOf(datas[i]);
                }
                GlInfrared infrared = new GlInfrared(mWXSDKInstance.getContext());
                boolean has = infrared.hasIrEmitter();
                if(has){
                    infrared.send1(Integer.valueOf(frequency),ints);
                    result.put("code",0);
                    callback.invoke(result);
                }else{
                    result.put("code", 1);
                    result.put("msg", "当前设备不支持红外遥控");
                    callback.invoke(result);
                }
                return;
            }

            // On the USB path the strings go to StringUtils.getCmds unparsed.
            sendData(usbDevice,datas,frequency,callback);
        }
    }

    /**
     * Shared by send and control for the USB device: permission first, then the connection, then
     * the commands. Each failing step ends with a single code-1 callback, and findIntfAndEpt
     * invokes that callback itself, so a false result just returns. On success, msg holds the hex
     * of each reply in command order and data holds the command list.
     */
    private void sendData(UsbDevice usbDevice,String[] datas,String frequency,JSCallback callback){
        JSONObject result = new JSONObject();
        boolean permission = tryGetUsbPermission(usbDevice, callback);
        if(!permission){
            result.put("code",1);
            result.put("msg","请授权访问usb设备");
            callback.invoke(result);
            return;
        }
        boolean success = findIntfAndEpt(usbDevice, callback);
        if(!success){
            return;
        }

        List<String> cmds = StringUtils.getCmds(datas, frequency);
        if(cmds==null){
            result.put("code",1);
            result.put("msg","发送数据出错，请检查！");
            callback.invoke(result);
            return;
        }

        StringBuffer msg = new StringBuffer();
        for(String cmd : cmds){
            send(cmd,msg);
        }
        result.put("code",0);
        result.put("msg",msg);
        result.put("data",cmds.toString());
        callback.invoke(result);
    }

    /**
     * Follows the same steps as sendData, but getCmds2 folds data, frequency and control into one
     * command string, so one transfer is made and the command is not echoed in the result.
     */
    private void sendData2(UsbDevice usbDevice,String[] datas,String frequency,String control,JSCallback callback){
        JSONObject result = new JSONObject();
        boolean permission = tryGetUsbPermission(usbDevice, callback);
        if(!permission){
            result.put("code", 1);
            result.put("msg","请授权访问usb设备");
            callback.invoke(result);
            return;
        }
        boolean success = findIntfAndEpt(usbDevice, callback);
        if(!success){
            return;
        }

        String cmds = StringUtils.getCmds2(datas, frequency, control);
        if(cmds==null){
            result.put("code", 1);
            result.put("msg","发送数据出错，请检查！");
            callback.invoke(result);
            return;
        }

        StringBuffer msg = new StringBuffer();
        send(cmds,msg);
        result.put("code",0);
        result.put("msg",msg);
        callback.invoke(result);
    }


    /**
     * Tells JavaScript whether the USB device is attached and already permitted. A device that is
     * attached but not permitted only triggers the permission request, with no callback from this
     * call.
     */
    @JSMethod(uiThread = false)
    public void check(JSCallback callback) {
        if(mWXSDKInstance.getContext() instanceof  Activity ){
            JSONObject result = new JSONObject();
            UsbDevice device = getUsbDevice();
            if(device==null){
                result.put("code",1);
                result.put("msg","未找到外设，请核实");
                callback.invoke(result);
                return;
            }
            boolean permission = tryGetUsbPermission(device, callback);
            if(permission){
                result.put("code",0);
                result.put("msg","已授权访问usb设备");
                callback.invoke(result);
            }

        }
    }

    /**
     * Set on every getUsbDevice call and read by tryGetUsbPermission and findIntfAndEpt, so those
     * must run after getUsbDevice.
     */
    private UsbManager manager;

    /**
     * Returns the first attached device whose vendor and product IDs both match, or null when the
     * USB service is missing or no device matches.
     */
    private UsbDevice getUsbDevice(){
        manager = (UsbManager) mWXSDKInstance.getContext().getSystemService(Context.USB_SERVICE);
        if(manager==null){
            return null;
        }
        HashMap<String, UsbDevice> deviceMap = manager.getDeviceList();
        Iterator<UsbDevice> iterator = deviceMap.values().iterator();
        while (iterator.hasNext()){
            UsbDevice usbDevice = iterator.next();
            int vendorId = usbDevice.getVendorId();
            int productId = usbDevice.getProductId();
            if(vendorId==20785&&productId==8199){
                return usbDevice;
            }
        }

        return null;
    }

    private static final String ACTION_USB_PERMISSION = "com.android.usb.USB_PERMISSION";

    /**
     * requestPermission is asynchronous: the user's answer arrives later through the PendingIntent
     * broadcast. So this returns false at once, and a later call finds hasPermission true once
     * access is granted.
     */
    private boolean tryGetUsbPermission(UsbDevice usbDevice,JSCallback callback) {
        PendingIntent permissionIntent = PendingIntent.getBroadcast(mWXSDKInstance.getContext(), 0, new Intent(ACTION_USB_PERMISSION), 0);
        boolean ret = manager.hasPermission(usbDevice);
        if (ret) {
            return true;
        } else {
            manager.requestPermission(usbDevice, permissionIntent);
            return false;
        }
    }

    /**
     * Set by findIntfAndEpt, used by send and closed by destroy.
     */
    private UsbInterface mInterface;
    private UsbDeviceConnection mDeviceConnection;
    private UsbEndpoint epOut;
    private UsbEndpoint epIn;

    /**
     * Writes the command bytes to epOut with a 5-second timeout, then waits up to 10 seconds for
     * up to 64 bytes on epIn. It appends only the first five bytes as hex, so five bytes are
     * reported per command, with any that did not arrive left as the zeros the new buffer starts
     * with.
     */
    private void send(String cmd,StringBuffer msg) {
        byte[] outBuffer = StringUtils.hexString2Bytes(cmd);
        mDeviceConnection.bulkTransfer(epOut, outBuffer, outBuffer.length, 5000);
        byte[] inBuffer = new byte[64];
        mDeviceConnection.bulkTransfer(epIn, inBuffer, inBuffer.length, 10000);
        msg.append(StringUtils.bytes2HexString(Arrays.copyOf(inBuffer, 5)) );
    }

    /**
     * Uses interface 0. Every failure path invokes the callback itself with code 1 and a message
     * for the failing step, so callers must not report again when this returns false.
     */
    private boolean findIntfAndEpt(UsbDevice usbDevice,JSCallback callback) {

        if (usbDevice.getInterfaceCount() > 0) {
            mInterface = usbDevice.getInterface(0);
        }
        JSONObject result = new JSONObject();
        if (mInterface != null) {
            if (manager.hasPermission(usbDevice)) {
                // The connection of an earlier call is closed first, which also frees its claim.
                if (mDeviceConnection != null) {
                    mDeviceConnection.close();
                }
                UsbDeviceConnection conn = manager.openDevice(usbDevice);
                if (conn == null) {
                    result.put("code",1);
                    result.put("msg","连接设备失败");
                    callback.invoke(result);
                    return false;
                }

                // With force set to true, claimInterface detaches any kernel driver bound to the
                // interface. On failure the new connection is closed here because it was never
                // stored.
                if (conn.claimInterface(mInterface, true)) {
                    mDeviceConnection = conn;
                    getEndpoint(mDeviceConnection, mInterface);
                    return true;
                } else {
                    conn.close();
                    result.put("code",1);
                    result.put("msg","未知异常");
                    callback.invoke(result);
                }
            } else {
                result.put("code",1);
                result.put("msg","没有权限，请核实");
                callback.invoke(result);
            }
        } else {
            result.put("code",1);
            result.put("msg","未找到接口，请核实");
            callback.invoke(result);
        }
        return false;
    }

    /**
     * Takes endpoint 1 as the outbound and endpoint 0 as the inbound endpoint; send relies on both
     * being set.
     */
    private void getEndpoint(UsbDeviceConnection connection, UsbInterface intf) {
        if (intf.getEndpoint(1) != null) {
            epOut = intf.getEndpoint(1);
        }
        if (intf.getEndpoint(0) != null) {
            epIn = intf.getEndpoint(0);
        }
    }

    /**
     * Closes the connection kept from the last USB send when Weex destroys the module.
     */
    @Override
    public void destroy() {
        if(mDeviceConnection!=null){
            mDeviceConnection.close();
        }
    }
}
