/*
 * Writes each event as one encoded JSON line to a log file, run on the static file executor. It
 * picks external storage first and internal storage second, each only while free space exceeds its
 * configured limit. When neither fits, it asks HistoryLogCtrl to delete matching history logs and
 * retries once. If space is still short, the event goes to the network appender instead. After a
 * write, the upload filter decides whether the file is due; if so, the file is renamed to an
 * uploading name and handed to the uploader.
 */
package cn.uc.paysdk.log.impl;

import android.text.TextUtils;
import android.util.Log;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.utils.NetWorkInfoUtil;
import cn.uc.paysdk.log.HistoryLogCtrl;
import cn.uc.paysdk.log.LogAppender;
import cn.uc.paysdk.log.LogContext;
import cn.uc.paysdk.log.LogEvent;
import cn.uc.paysdk.log.LogFileUploader;
import cn.uc.paysdk.log.utils.LogUtil;

import java.io.File;
import java.util.Date;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class FileAppender extends FormatterAppender {
    private static final String TAG = "FileAppender";

    /**
     * Decides from the file path whether the current file is due for upload; when null, nothing is
     * uploaded.
     */
    private UploadFilter mFilter;
    /**
     * Fallback used only when no storage has room after the retry; when null, such events are
     * dropped.
     */
    private LogAppender mNetworkAppender;

    String mFileName;
    //用于上传log
    private LogFileUploader mFileUploader;

    /**
     * Static, so every instance shares it; append runs each write on it, and setExecutor swaps it
     * for all instances.
     */
    private static Executor sFileExecutor = LogContext.FILE_EXECUTOR;

    /**
     * canRetry is true on the first call from append and false on the single recursive call, which
     * bounds the recursion to two levels.
     */
    private void doAppend(LogContext context, boolean canRetry, LogEvent logEvent) {
        String dir = context.getExternalLogPath();
        if (dir != null) {//外部有目录
            long leftExternalStorage = context.getSystemProxy().getLeftExternalStorage();
            // Equal counts as full: with a limit of 10 and 10 left, the external directory is
            // dropped.
            if (leftExternalStorage <= context.getConfig().getExternalStorageLimit()) {
                //外部没有空间-说明剩余空间已经少于 外部存储限额
                dir = null;
            }
        }
        if (dir == null) {//外部没空间，从内部找
            dir = context.getInternalLogPath();
            if (dir != null) {//内部有目录
                long leftInternalStorage = context.getSystemProxy().getLeftInternalStorage();
                if (leftInternalStorage <= context.getConfig().getInternalStorageLimit()) {
                    //内部没有空间-说明剩余空间已经少于 内部存储限额
                    dir = null;
                }
            }
        }
        if (dir == null) {//外部没有空间，内部也没有空间
            Log.w(TAG, "没有可用存储空间");
            if (canRetry) {
                //可以重试,先删除历史log文件
                HistoryLogCtrl.deleteLogs(context, new HistoryLogFileFilter(new Date(), 1));
                doAppend(context, false, logEvent);
            } else {
                //网络上报
                if (mNetworkAppender != null) {
                    mNetworkAppender.append(context, logEvent);
                }
            }
        } else {
            String fileNamePath = dir + File.separator + mFileName;
            String uploadFileNamePath;

            //文件格式化，转json为一行的文本
            String log = formatLogLine(logEvent);
            // formatLogLine returns null for a null event or an empty message, so such events
            // write nothing and trigger no upload.
            if (!TextUtils.isEmpty(log)) {
                LogUtil.writeLog(fileNamePath, log);
                //上传
                if (mFilter != null && mFilter.filter(fileNamePath)) {
                    if (mFileUploader != null) {
                        HistoryLogCtrl.checkLogCount(context);

                        uploadFileNamePath = LogUtil.generateUploadingLogFileName(fileNamePath);
                        // Only a file that was renamed is uploaded. If the rename fails, the file
                        // keeps its name and the next due check tries again.
                        if (new File(fileNamePath).renameTo(new File(uploadFileNamePath))) {
                            //已经重命名的好文件才做上传
                            mFileUploader.upload(uploadFileNamePath);
                        }
                    }
                }
            }
        }
    }

    static void setExecutor(Executor executor) {
        sFileExecutor = executor;
    }

    //用于格式化文本
    private String formatLogLine(LogEvent logEvent) {
        String result = null;
        JSONObject json = new JSONObject();
        // Module and tag are joined as module_tag under the class key, which JsonLogFormatter
        // reads back as the class name. The keys written here must stay in step with that reader,
        // and the whole line is encoded after serialising.
        if (logEvent != null && !TextUtils.isEmpty(logEvent.getMsg())) {
            String className =  logEvent.getModule() + "_" + logEvent.getTag();
            try {
                json.put("class", className);
                json.put("msg", logEvent.getMsg());
                json.put("detail", logEvent.getDetail());
                json.put("code", logEvent.getCode());
                json.put("level", logEvent.getLogLevel());
                json.put("errtime", logEvent.getLogTime());
                json.put("network", NetWorkInfoUtil.getSubTypeName(CommonVars.context));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result = json.toString();
            result = encodeLog(result);
        }
        return result;
    }

    @Override
    public void append(final LogContext context, final LogEvent logEvent) {
        sFileExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any throwable is printed and the event dropped, instead of the failure
                    // escaping into the executor.
                    doAppend(context, true, logEvent);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public String getFileName() {
        return mFileName;
    }

    public LogFileUploader getFileUploader() {
        return mFileUploader;
    }

    public UploadFilter getUploadFilter() {
        return mFilter;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public void setFileUploader(LogFileUploader fileUploader) {
        mFileUploader = fileUploader;
    }

    public void setNetworkAppender(LogAppender networkAppender) {
        this.mNetworkAppender = networkAppender;
    }

    /**
     * 设置日志相关参数--上传控制
     * @param filter 决定日志文件是否上传
     */
    public void setUploadFilter(UploadFilter filter){
        this.mFilter = filter;
    }
}
