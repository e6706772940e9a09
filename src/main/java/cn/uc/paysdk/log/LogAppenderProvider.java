/*
 * Chooses where a log event goes and caches one appender per log type, so later events of that
 * type reuse it.
 */
package cn.uc.paysdk.log;

import cn.uc.paysdk.log.impl.FileAppender;
import cn.uc.paysdk.log.impl.LogcatAppender;
import cn.uc.paysdk.log.impl.NetworkAppender;
import cn.uc.paysdk.log.impl.SerialLogFileUploader;
import cn.uc.paysdk.log.impl.UploadFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * 日志路由：调试模式输出到logcat；否则丢弃debug/info，立即发送的日志走网络，其余按日志类型写文件
 */
public class LogAppenderProvider {
    /**
     * 日志文件名：日志类型 + 后缀，如 1.log
     */
    public static final String LOG_FILE_SUFFIX = ".log";

    private final LogAppender mLogcatAppender = new LogcatAppender();
    private final Map<Integer, NetworkAppender> mNetworkAppenders = new HashMap<Integer, NetworkAppender>();
    private final Map<Integer, FileAppender> mFileAppenders = new HashMap<Integer, FileAppender>();

    public LogAppender get(LogContext context, LogEvent event) {
        if (context.getConfig().isDebug()) {
            return mLogcatAppender;
        }
        // Outside debug mode, levels 2 and below are dropped; a null return means the event is not
        // written anywhere.
        if (event.getLogLevel() <= 2) {
            return null;
        }
        int logType = event.getLogType();
        // Events flagged for immediate sending skip the file and go to the network appender for
        // their type.
        if (event.isSendNow()) {
            return getNetworkAppender(logType);
        }
        FileAppender fileAppender = mFileAppenders.get(logType);
        // Built on first use of a type: type 3 writes 3.log, encoded with the M9 encoder, uploaded
        // synchronously in the calling thread, and backed by the same cached network appender the
        // type's immediate events use.
        if (fileAppender == null) {
            fileAppender = new FileAppender();
            fileAppender.setFileName(logType + LOG_FILE_SUFFIX);
            fileAppender.setEncoder(LogContext.M9_LOG_ENCODER);
            fileAppender.setUploadFilter(new UploadFilter());
            fileAppender.setFileUploader(new SerialLogFileUploader(false));
            fileAppender.setNetworkAppender(getNetworkAppender(logType));
            mFileAppenders.put(logType, fileAppender);
        }
        return fileAppender;
    }

    private NetworkAppender getNetworkAppender(int logType) {
        NetworkAppender networkAppender = mNetworkAppenders.get(logType);
        if (networkAppender == null) {
            networkAppender = new NetworkAppender();
            // 作为文件日志的后备时不经Logger设置格式化器
            networkAppender.setFormatter(new LogFormatterProvider().get(logType));
            mNetworkAppenders.put(logType, networkAppender);
        }
        return networkAppender;
    }
}
