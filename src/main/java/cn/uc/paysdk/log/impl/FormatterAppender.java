/*
 * Base for appenders that turn an event into text through an optional formatter, then an optional
 * encoder.
 */
package cn.uc.paysdk.log.impl;

import android.text.TextUtils;

import cn.uc.paysdk.log.LogAppender;
import cn.uc.paysdk.log.LogContext;
import cn.uc.paysdk.log.LogEncoder;
import cn.uc.paysdk.log.LogEvent;
import cn.uc.paysdk.log.LogFormatter;

public abstract class FormatterAppender implements LogAppender {

    private LogFormatter mFormatter;
    private LogEncoder mEncoder;

    /**
     * Null or empty text, and any text when no encoder is set, is returned as given.
     */
    String encodeLog(String text) {
        if (!TextUtils.isEmpty(text) && mEncoder != null) {
            text = mEncoder.encode(text);
        }
        return text;
    }

    String formatLog(LogContext context, LogEvent logEvent) {
        // Without a formatter the result is an empty string, which encodeLog passes through, so
        // callers that check for empty text send nothing.
        String result = this.mFormatter == null ? "" : this.mFormatter.format(context, logEvent);
        result = encodeLog(result);
        return result;
    }

    public void setEncoder(LogEncoder encoder) {
        this.mEncoder = encoder;
    }

    @Override
    public void setFormatter(LogFormatter formatter) {
        this.mFormatter = formatter;
    }

}
