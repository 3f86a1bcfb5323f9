// Stands in for the Weex SDK, which the app supplies: only what this module uses.
package com.taobao.weex;

import android.content.Context;

/** The Weex page that a module serves, on the Context that shows it. */
public class WXSDKInstance {

    private final Context mContext;

    /**
     * Only keeps the context; Weex's constructor also initialises the instance.
     */
    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
