/*
 * Reads the SIM operator code and maps it onto one of three operator groups by exact string match
 * against fixed MCC+MNC lists.
 */
package cn.uc.paysdk.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.List;

/**
 * 手机运营商信息
 */
public class PhoneInfoUtil {
    private static final List<String> CHINA_MOBILE = Arrays.asList("46000", "46002", "46004", "46007", "46008");
    private static final List<String> CHINA_UNICOM = Arrays.asList("46001", "46006", "46009");
    private static final List<String> CHINA_TELECOM = Arrays.asList("46003", "46005", "46011");

    /**
     * @return SIM卡运营商（MCC+MNC，如46000）
     */
    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns null when the telephony service is unavailable; getOperatorByMnc maps that null
        // to 0.
        return tm == null ? null : tm.getSimOperator();
    }

    /**
     * @return 1 移动, 2 联通, 3 电信, 0 其他
     */
    public static int getOperatorByMnc(String operator) {
        // Lists are checked in order with List.contains, so a null or unlisted code such as 46020
        // falls through to 0.
        if (CHINA_MOBILE.contains(operator)) {
            return 1;
        } else if (CHINA_UNICOM.contains(operator)) {
            return 2;
        } else if (CHINA_TELECOM.contains(operator)) {
            return 3;
        }
        return 0;
    }
}
