/*
 * Uploads one log file per call: it reads the non-empty lines into a JSON array, picks a formatter
 * from the numeric type prefix of the file name, and posts the formatted batch to the configured
 * log server. The file is deleted only on success. With async set, the work is queued on the
 * shared network executor; otherwise it blocks the caller.
 */
package cn.uc.paysdk.log.impl;

import cn.uc.paysdk.common.utils.LogUploadUtil;
import cn.uc.paysdk.log.LogContext;
import cn.uc.paysdk.log.LogFileUploader;
import cn.uc.paysdk.log.LogFormatter;
import cn.uc.paysdk.log.LogFormatterProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;

/**
 * 逐个上传日志文件（每行一条编码后的日志），成功后删除文件
 */
public class SerialLogFileUploader implements LogFileUploader {
    private final LogFormatterProvider mFormatterProvider = new LogFormatterProvider();
    private final boolean mAsync;

    /**
     * @param async 是否在日志网络线程中依次上传，否则在调用线程中上传
     */
    public SerialLogFileUploader(boolean async) {
        mAsync = async;
    }

    @Override
    public void upload(final String path) {
        if (!mAsync) {
            doUpload(path);
            return;
        }
        LogContext.NETWORK_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                doUpload(path);
            }
        });
    }

    private void doUpload(String path) {
        try {
            File file = new File(path);
            JSONArray lines = new JSONArray();
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    // Blank lines are left out of the batch.
                    if (line.length() > 0) {
                        lines.put(line);
                    }
                }
            } finally {
                reader.close();
            }
            // 文件名以日志类型开头，如 1.log、1.log.1481350000000
            String name = file.getName();
            // The text before the first dot is the type, so 2.log gives 2; a name with no dot or a
            // non-numeric prefix throws, is swallowed below, and leaves the file in place.
            LogFormatter formatter = mFormatterProvider.get(Integer.parseInt(name.substring(0, name.indexOf('.'))));
            LogContext context = LogContext.getInstance();
            if (formatter != null && LogUploadUtil.postLogToRemoteServerByBatch(context.getConfig().getLogServer(),
                    formatter.format(context, lines))) {
                file.delete();
                // Set only after a successful post; a failed post leaves both the file and this
                // flag untouched.
                LogContext.sIsUploadSuccess = true;
            }
        } catch (Throwable e) {
            // Any failure, including I/O and parse errors, is printed and swallowed, so upload
            // never throws to its caller.
            e.printStackTrace();
        }
    }
}
