/*
 * Reads and writes SDK settings in a private SharedPreferences file through CommonVars.context, so
 * CommonVars.initVars must have run first or getPreferences throws NullPointerException.
 */
package cn.uc.paysdk.setting;

import android.content.Context;
import android.content.SharedPreferences;

import cn.uc.paysdk.common.CommonVars;

/**
 * SDK设置，保存在应用的SharedPreferences中
 */
public class SdkPreference {
    public static final String PREF_NAME = "cn.uc.paysdk.pref";
    private static final String KEY_REX_PROJ = "rex_proj";

    public static SharedPreferences getPreferences() {
        return CommonVars.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return 已释放资源（entry.xml）的版本，没有时为空串
     */
    public static String getRexProj() {
        return getPreferences().getString(KEY_REX_PROJ, "");
    }

    public static void setRexProj(String rexProj) {
        // commit writes synchronously and returns only once the value is stored.
        getPreferences().edit().putString(KEY_REX_PROJ, rexProj).commit();
    }
}
