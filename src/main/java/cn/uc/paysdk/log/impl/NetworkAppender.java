/*
 * Formats each event through the inherited formatter and encoder on a shared network executor,
 * then posts any non-empty result to the configured log server in a batch call.
 */
package cn.uc.paysdk.log.impl;

import android.text.TextUtils;

import cn.uc.paysdk.common.utils.LogUploadUtil;
import cn.uc.paysdk.log.LogContext;
import cn.uc.paysdk.log.LogEvent;

import java.util.concurrent.Executor;

public class NetworkAppender extends FormatterAppender {

    /**
     * Static and shared by all instances; setExecutor replaces it for every NetworkAppender.
     */
    static Executor sNetworkExecutor = LogContext.NETWORK_EXECUTOR;

    static void setExecutor(Executor executor) {
        sNetworkExecutor = executor;
    }

    @Override
    public void append(final LogContext context, final LogEvent logEvent) {
        sNetworkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String text = formatLog(context, logEvent);
                    // Empty text, such as the result when no formatter is set, is not posted.
                    if (!TextUtils.isEmpty(text)) {
                        LogUploadUtil.postLogToRemoteServerByBatch(context.getConfig().getLogServer(), text);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
