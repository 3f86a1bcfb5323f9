// Stands in for the Weex SDK, which the app supplies: only what this module uses.
package com.taobao.weex;

public class WXSDKEngine {

    /** A Weex module that is told when its page goes. */
    public abstract static class DestroyableModule {

        /**
         * In Weex this field comes from WXModule, which DestroyableModule extends; here it extends
         * nothing.
         */
        public WXSDKInstance mWXSDKInstance;

        public abstract void destroy();
    }
}
