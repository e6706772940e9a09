/*
 * Maps a log type number to one of three formatters created with the provider, so each provider
 * instance reuses its own formatter objects.
 */
package cn.uc.paysdk.log;

import cn.uc.paysdk.log.impl.ActionLogFormatter;
import cn.uc.paysdk.log.impl.MarkLogFormatter;
import cn.uc.paysdk.log.impl.SystemLogFormatter;

/**
 * 按日志类型提供格式化器：1 系统日志, 2 行为日志, 3 打点日志
 */
public class LogFormatterProvider {
    private final LogFormatter mSystemFormatter = new SystemLogFormatter();
    private final LogFormatter mActionFormatter = new ActionLogFormatter();
    private final LogFormatter mMarkFormatter = new MarkLogFormatter();

    public LogFormatter get(int logType) {
        switch (logType) {
            case 1:
                return mSystemFormatter;
            case 2:
                return mActionFormatter;
            case 3:
                return mMarkFormatter;
            default:
                // Any other type gets null; SerialLogFileUploader skips the post in that case.
                return null;
        }
    }
}
