/*
 * Writes events straight to logcat on the calling thread, ignoring any formatter or encoder, with
 * the tag built as tag_module.
 */
package cn.uc.paysdk.log.impl;

import android.util.Log;

import cn.uc.paysdk.log.LogContext;
import cn.uc.paysdk.log.LogEvent;

public class LogcatAppender extends FormatterAppender {

    @Override
    public void append(LogContext context, LogEvent logEvent) {
        boolean isDebug = context.getConfig().isDebug();
        String tag = logEvent.getTag() + "_" + logEvent.getModule();
        // Levels 1 and 2 print only in debug mode, while 3 and 4 always print, as warn and error.
        // Level 5 prints a summary in debug mode for log type 2 or 3 only, and any other level
        // prints nothing.
        switch (logEvent.getLogLevel()) {
            case 1:
                //根据调试开关进行log写入
                if (isDebug) {
                    Log.d(tag, logEvent.getMsg());
                }
                break;
            case 2:
                if (isDebug) {
                    Log.i(tag, logEvent.getMsg());
                }
                break;
            case 3:
                Log.w(tag, logEvent.getMsg());
                break;
            case 4:
                Log.e(tag, logEvent.getMsg());
                break;
            case 5:
                if (isDebug) {
                    // Type 2 shows message and detail; type 3 shows status, code, message and
                    // duration.
                    if (2 == logEvent.getLogType()) {
                        Log.d(tag, "action:" + logEvent.getMsg() + ";detail:" + logEvent.getDetail());
                    } else if (3 == logEvent.getLogType()) {
                        Log.d(tag, "status:" + logEvent.getStatus() + ";code:" + logEvent.getCode() +
                                ";msg:" + logEvent.getMsg() + ";duration:" + logEvent.getDuration());
                    }
                }
                break;
            default:
                break;
        }
    }
}
