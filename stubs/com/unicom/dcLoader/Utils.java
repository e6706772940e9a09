/*
 * Stand-in for China Unicom's billing SDK (com.unicom.dcLoader.Utils), which can't be had here.
 * SDKCore.registerEnvironment calls initSDK on a China Unicom SIM; this records the call.
 */
package com.unicom.dcLoader;

import android.content.Context;

public class Utils {
    private static final Utils INSTANCE = new Utils();

    public Context initContext;
    public UnipayPayResultListener initListener;

    /** The listener the game hands to the billing SDK. */
    public interface UnipayPayResultListener {
    }

    public static Utils getInstances() {
        return INSTANCE;
    }

    public void initSDK(Context context, UnipayPayResultListener listener) {
        initContext = context;
        initListener = listener;
    }
}
