/*
 * Checks an odex file against an MD5 stored in SDK preferences. The key joins a fixed prefix, the
 * current resource version and the module name, so each module and resource version keeps its own
 * record. The first check, or one after a rebuild, stores the hash and passes; later checks pass
 * only on a match.
 */
package cn.uc.paysdk.utils;

import android.content.SharedPreferences;

import cn.uc.paysdk.setting.SdkPreference;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * odex文件校验
 */
public class SDKSecurityUtil {
    private static final String KEY_ODEX_MD5 = "odex_md5_";

    /**
     * 校验odex文件的MD5
     * @param odexPath odex文件路径
     * @param jarName 模块名
     * @param rebuild 资源是否重新释放过，是则重新记录MD5
     * @return 与记录一致（或刚记录）时为true
     */
    public static boolean ODexValidate(String odexPath, String jarName, boolean rebuild) {
        String md5;
        try {
            md5 = md5(odexPath);
        } catch (Exception e) {
            SDKLog.e("SDKSecurityUtil", "计算odex的MD5失败:" + e.getMessage());
            // A read failure fails the check without recording anything.
            return false;
        }
        SharedPreferences pref = SdkPreference.getPreferences();
        String key = KEY_ODEX_MD5 + SdkPreference.getRexProj() + jarName;
        String recorded = pref.getString(key, "");
        if (rebuild || recorded.length() == 0) {
            pref.edit().putString(key, md5).commit();
            return true;
        }
        return recorded.equals(md5);
    }

    private static String md5(String path) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(path);
        try {
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) > 0) {
                digest.update(buf, 0, len);
            }
        } finally {
            in.close();
        }
        // %032x pads with leading zeros to 32 hex digits, which BigInteger otherwise drops.
        return String.format("%032x", new BigInteger(1, digest.digest()));
    }
}
