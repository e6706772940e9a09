/*
 * Fixed logging limits plus the log server address; the system property overrides the default when
 * set and is read once, at construction.
 */
package cn.uc.paysdk.log;

import android.content.Context;

import cn.uc.paysdk.common.CommonVars;

/**
 * 日志配置
 */
public class LogConfig {
    /**
     * 指定日志服务器地址的设置（Java系统属性）
     */
    public static final String LOG_SERVER_PROPERTY = "cn.uc.paysdk.log.server";
    private static final String DEFAULT_LOG_SERVER = "http://log.example:8080/psdk/logv2.htm";

    private final String mLogServer;

    public LogConfig(Context context) {
        mLogServer = System.getProperty(LOG_SERVER_PROPERTY, DEFAULT_LOG_SERVER);
    }

    /**
     * @return 日志最大存留天数
     */
    public int getMaxStorageDays() {
        return 7;
    }

    /**
     * @return 写外部存储时须保留的剩余空间(字节)
     */
    public long getExternalStorageLimit() {
        // 10 * 1024 * 1024 = 10,485,760 bytes; the L suffix keeps the product in long arithmetic.
        return 10L * 1024 * 1024;
    }

    /**
     * @return 写内部存储时须保留的剩余空间(字节)
     */
    public long getInternalStorageLimit() {
        return 20L * 1024 * 1024;
    }

    public boolean isDebug() {
        // Read from CommonVars on each call, so changing debugMode takes effect immediately.
        return CommonVars.debugMode;
    }

    public String getLogServer() {
        return mLogServer;
    }
}
