/*
 * Compares dotted numeric version strings part by part.
 */
package cn.uc.paysdk.common.utils;

import android.text.TextUtils;

/**
 * 版本号比较
 */
public class VersionUtil {
    /**
     * 比较点分数字版本号，缺少的部分按0计，null或空串最低
     * @return 负数 a&lt;b, 0 相等, 正数 a&gt;b
     */
    public static int versionCompare(String a, String b) {
        if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) {
            // Empty or null counts as lowest: (empty, "1.0") gives 0 - 1 = -1, and two empties
            // give 0.
            return (TextUtils.isEmpty(a) ? 0 : 1) - (TextUtils.isEmpty(b) ? 0 : 1);
        }
        String[] as = a.trim().split("\\.");
        String[] bs = b.trim().split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            // Missing parts count as 0, so "1.2" equals "1.2.0"; a non-numeric part throws
            // NumberFormatException.
            int x = i < as.length ? Integer.parseInt(as[i]) : 0;
            int y = i < bs.length ? Integer.parseInt(bs[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }
}
