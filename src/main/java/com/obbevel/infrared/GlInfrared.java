/*
 * Transmits infrared patterns through Android's ConsumerIrManager, which the constructor looks up
 * once and the methods reuse; send builds its pattern from four byte values with NecPattern, while
 * send1 transmits a pattern given by the caller.
 */
package com.obbevel.infrared;

import android.content.Context;
import android.hardware.ConsumerIrManager;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

public class GlInfrared {

      Context mContext;
    private ConsumerIrManager cim;


    public GlInfrared(Context context){
        mContext = context;
        initInfrared();
    }

    /**
     * Reports through the callback: code 0 after transmitting on a 38000 Hz carrier, or code 1
     * with a message when there is no manager or no emitter.
     */
    public void send(int data1,int data2,int data3,int data4,JSCallback callback){
        if(cim!=null&&cim.hasIrEmitter()) {
            int[] pattern = NecPattern.buildPattern(data1, data2, data3, data4);
            cim.transmit(38000, pattern);
            JSONObject result = new JSONObject();
            result.put("code", 0);
            callback.invoke(result);
        }else{
            JSONObject result = new JSONObject();
            result.put("code", 1);
            result.put("msg", "当前设备不支持红外遥控");
            callback.invoke(result);
        }
    }

    public boolean hasIrEmitter(){
        if(cim!=null){
            return cim.hasIrEmitter();
        }else {
            return false;
        }
    }

    /**
     * Makes no emitter check, so callers test hasIrEmitter first, as InfraredWXModule does.
     */
    public void send1(int frequency,int[] pattern){
        cim.transmit(frequency, pattern);
    }

    private void initInfrared() {
        cim = (ConsumerIrManager)mContext.getSystemService(Context.CONSUMER_IR_SERVICE);
    }
}
