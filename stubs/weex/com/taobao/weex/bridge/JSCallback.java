// Stands in for the Weex SDK, which the app supplies: only what this module uses.
package com.taobao.weex.bridge;

/** Hands an answer back to the JavaScript that called a module method. */
public interface JSCallback {

    /**
     * Weex's also has invokeAndKeepAlive.
     */
    void invoke(Object data);
}
