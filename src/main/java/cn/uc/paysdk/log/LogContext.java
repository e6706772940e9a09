/*
 * Holds process-wide logging state behind one lazily created instance: the active LogConfig, the
 * SystemProxy that supplies device and app details, and the folder name from which the internal
 * and external log directories are built. It also exposes shared constants and two single-thread
 * executors for network and file work. The SystemProxy must be set before a log path is requested,
 * and the folder name before logging starts.
 */
package cn.uc.paysdk.log;

import android.content.Context;
import android.text.TextUtils;

import cn.uc.paysdk.log.impl.M9LogEncoder;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class LogContext
{
    /**
     * The holder class is initialised only on first access, so the singleton is built lazily, and
     * JVM class initialisation creates it just once across threads.
     */
    private static class SingletonHolder {
        private final static LogContext INSTANCE = new LogContext();
    }

    /**
     * 核心日志存储名
     */
    final public static String CORE_LOGS_FOLDER_NAME = "logs";
    /**
     * Shell日志存储名
     */
    final public static String SHELL_LOGS_FOLDER_NAME = "shell_logs";
    /**
     * 核心日志编码器
     */
    final public static LogEncoder M9_LOG_ENCODER = new M9LogEncoder();
    /**
     * 日志网络线程池
     */
    final public static Executor NETWORK_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * 日志文件操作线程池
     */
    final public static Executor FILE_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * SDK日志是否发送成功。
     */
    public static boolean sIsUploadSuccess = false;
    
    private LogConfig mConfig;
    /**
     * Stays "logs" unless setLogFolderName receives a non-empty name.
     */
    private String mLogFolderName = CORE_LOGS_FOLDER_NAME;
    private SystemProxy mSystemProxy;
    
    private LogContext()
    {
    }

    public final static LogContext getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    public LogConfig getConfig()
    {
        return mConfig;
    }
    
    /**
     * SDK外部存储的日志存储目录。必须已经设置好 SystemProxy。
     */
    public String getExternalLogPath()
    {
        // getExternalFilesDir can return null when external storage is unavailable, and this
        // method then returns null. Example: files dir "/a/files" with folder "logs" gives
        // "/a/files/logs".
        File file = mSystemProxy.getContext().getExternalFilesDir(null);
        return file != null ? file.getAbsolutePath() + File.separator + mLogFolderName : null;
    }
    
    /**
     * SDK内部存储的日志的存储目录。必须已经设置好 SystemProxy。
     */
    public String getInternalLogPath()
    {
        File file = mSystemProxy.getContext().getFilesDir();
        return file != null ? file.getAbsolutePath() + File.separator + mLogFolderName : null;
    }
    
    public SystemProxy getSystemProxy()
    {
        return mSystemProxy;
    }
    
    
    public void setLogConfig(LogConfig config)
    {
        mConfig = config;
    }

    /**
     * 设置SDK日志文件存储的文件夹名字。会决定SDK日志文件的存放位置。必须在日志初始化前设置好。
     * @param folderName 文件夹名字
     */
    public void setLogFolderName(String folderName)
    {
        // Null or empty names are ignored, so the previous value is kept.
        if(!TextUtils.isEmpty(folderName)) {
            mLogFolderName = folderName;
        }
    }
    
    public void setSystemProxy(SystemProxy proxy)
    {
        mSystemProxy = proxy;
    }
    
    /**
     * Supplies device, user and build details to the logging code; Logger's DefaultSystemProxy
     * reads them from CommonVars.
     */
    public static interface SystemProxy
    {
        String getBizId();
        String getChannelId();
        Context getContext();
        String getGameId();
        String getGameSDKVersion();
        String getIMEI();
        String getIMSI();
        /**
         * 获取sdcard可用空间大小
         */
        long getLeftExternalStorage();
        /**
         * 获取system可用空间大小
         */
        long getLeftInternalStorage();
        String getMac();
        String getModel();
        String getNetworkType();
        String getOSName();
        String getOSVersion();
        String getPhoneNumber();
        String getSDKCI();
        String getSDKVersion();
        String getSimOperator();
        String getUserId();
    }
}
