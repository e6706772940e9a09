/*
 * Log output target: takes events with their context, and a settable formatter.
 */
package cn.uc.paysdk.log;

/**
 * 日志输出目标
 */
public interface LogAppender {
    void append(LogContext context, LogEvent event);

    void setFormatter(LogFormatter formatter);
}
