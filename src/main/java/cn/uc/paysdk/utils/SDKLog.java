/*
 * Static log shortcuts that pass the tag twice to Logger. The code variants of d prepend "code:"
 * to the message, while w and e hand the code to Logger separately.
 */
package cn.uc.paysdk.utils;

import cn.uc.paysdk.log.Logger;

/**
 * SDK壳日志，转交Logger（tag同时作为module）
 */
public class SDKLog {
    public static void d(String tag, String msg) {
        Logger.d(tag, tag, msg);
    }

    public static void d(String tag, int code, String msg) {
        Logger.d(tag, tag, code + ":" + msg);
    }

    public static void w(String tag, String msg) {
        Logger.w(tag, tag, msg);
    }

    public static void w(String tag, int code, String msg) {
        Logger.w(tag, tag, code, msg);
    }

    public static void e(String tag, String msg) {
        Logger.e(tag, tag, msg);
    }

    public static void e(String tag, int code, String msg) {
        Logger.e(tag, tag, code, msg);
    }
}
