/*
 * Holds SDK-wide state in static fields: the init parameters passed by the game and device details
 * read from system services. initVars fills them in one pass from an Activity and a Bundle, then
 * checks that the payment image asset can be opened. Callers read the fields directly, so initVars
 * must run before any of them are relied on.
 */
package cn.uc.paysdk.common;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import cn.uc.paysdk.common.utils.APNUtil;
import cn.uc.paysdk.face.commons.SDKBuild;
import cn.uc.paysdk.face.commons.SDKError;

import java.io.IOException;

/**
 * SDK全局变量：初始化参数和设备信息
 */
public class CommonVars {
    public static final String SDK_VERSION = SDKBuild.VERSION;

    /**
     * Set to the Activity given to initVars; null until then.
     */
    public static Context context;
    public static boolean debugMode = false;

    public static String CHANNEL_ID = "";
    public static String GAME_ID = "";
    public static String USER_ID = "";
    public static String GAME_SDK_VER = "";
    public static String GAME_BIZ_ID = "";
    public static String GAME_SDK_CI = "";

    public static String EQUIPMENT_IMEI = "";
    public static String EQUIPMENT_MAC = "";
    public static String EQUIPMENT_MODEL = "";
    public static String EQUIPMENT_OS = "";
    public static String EQUIPMENT_OS_NAME = "android";
    public static String PHONE_IMSI = "";
    public static String PHONE_NUMBER = "";
    public static String SIM_OPERATOR = "";
    public static String NETWORK_TYPE = "";

    /**
     * 保存初始化参数并读取设备信息
     * @return 支付资源（assets中的UCPaySDK/pay.png）缺失时返回错误，否则为null
     */
    public static SDKError initVars(Activity activity, Bundle data) {
        context = activity;
        // Bundle.getString returns null for a missing key, so these four fields become null rather
        // than keeping their empty defaults; only biz_id is guarded by containsKey and otherwise
        // keeps its previous value.
        CHANNEL_ID = data.getString("channel_id");
        GAME_ID = data.getString("game_id");
        USER_ID = data.getString("user_id");
        GAME_SDK_VER = data.getString("game_sdk_ver");
        if (data.containsKey("biz_id")) {
            GAME_BIZ_ID = data.getString("biz_id");
        }

        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Each telephony read is wrapped separately, so a refused permission or a missing service
        // empties only that one field instead of stopping the rest of the collection.
        try {
            EQUIPMENT_IMEI = tm.getDeviceId();
        } catch (Exception e) {
            EQUIPMENT_IMEI = "";
        }
        try {
            PHONE_IMSI = tm.getSubscriberId();
        } catch (Exception e) {
            PHONE_IMSI = "";
        }
        try {
            PHONE_NUMBER = tm.getLine1Number();
        } catch (Exception e) {
            PHONE_NUMBER = "";
        }
        try {
            SIM_OPERATOR = tm.getSimOperator();
        } catch (Exception e) {
            SIM_OPERATOR = "";
        }
        try {
            WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            EQUIPMENT_MAC = wm.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            EQUIPMENT_MAC = "";
        }
        EQUIPMENT_MODEL = Build.MODEL;
        EQUIPMENT_OS = Build.VERSION.RELEASE;
        NETWORK_TYPE = APNUtil.getApnName(activity);

        // Opening and immediately closing the stream only tests that the asset exists; its
        // contents are never read.
        try {
            activity.getAssets().open("UCPaySDK/pay.png").close();
        } catch (IOException e) {
            return new SDKError("支付资源pay.png缺失!");
        }
        return null;
    }
}
