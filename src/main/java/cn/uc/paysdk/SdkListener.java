/*
 * Process-wide singleton, created eagerly at class load, that keeps the Activity passed to init;
 * each init call replaces the stored one.
 */
package cn.uc.paysdk;

import android.app.Activity;

/**
 * 保存游戏的Activity，在register时交给各模块
 */
public class SdkListener {
    private static final SdkListener sInstance = new SdkListener();

    private Activity mActivity;

    private SdkListener() {
    }

    public static SdkListener getSdkListener() {
        return sInstance;
    }

    public void init(Activity activity) {
        mActivity = activity;
    }
}
