/*
 * Reports the subtype name of the active network, falling back to an empty string when there is no
 * active network, no subtype name, or any exception.
 */
package cn.uc.paysdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络信息
 */
public class NetWorkInfoUtil {
    /**
     * @return 当前网络的子类型名称，没有网络时为空串
     */
    public static String getSubTypeName(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info == null || info.getSubtypeName() == null ? "" : info.getSubtypeName();
        } catch (Exception e) {
            return "";
        }
    }
}
