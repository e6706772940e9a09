/*
 * Maintains log files across both the external and internal log directories of a LogContext.
 * processHistoryLog deletes expired files and hands history files to the uploader set through
 * setLogFileUploader. checkLogCount trims renamed pending files to the newest five. All methods
 * share listLogs, which merges both directories.
 */
package cn.uc.paysdk.log;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 历史日志处理：删除过期日志，上传以前的日志，限制待上传日志的个数
 */
public class HistoryLogCtrl {
    /**
     * 待上传（已重命名）日志文件最多保留的个数
     */
    private static final int MAX_UPLOADING_COUNT = 5;

    /**
     * While unset, processHistoryLog still deletes expired files but uploads nothing.
     */
    private static LogFileUploader sLogFileUploader;

    public static void setLogFileUploader(LogFileUploader uploader) {
        sLogFileUploader = uploader;
    }

    /**
     * @param expired 过期日志，删除
     * @param history 历史日志，上传
     */
    public static void processHistoryLog(LogContext context, FileFilter expired, FileFilter history) {
        for (File file : listLogs(context, null)) {
            // Expiry is tested first, so a file matching both filters is deleted, not uploaded.
            if (expired.accept(file)) {
                file.delete();
            } else if (history.accept(file) && sLogFileUploader != null) {
                sLogFileUploader.upload(file.getPath());
            }
        }
    }

    public static void deleteLogs(LogContext context, FileFilter filter) {
        for (File file : listLogs(context, filter)) {
            file.delete();
        }
    }

    /**
     * 待上传日志文件过多时，只保留最新的几个
     */
    public static void checkLogCount(LogContext context) {
        List<File> files = listLogs(context, new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Names still ending in the suffix are live logs being appended to; only renamed
                // ones count as pending.
                return !file.getName().endsWith(LogAppenderProvider.LOG_FILE_SUFFIX);
            }
        });
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Newest first, so indices 0 to 4 survive; with 7 files, indices 5 and 6 are
                // deleted.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (int i = MAX_UPLOADING_COUNT; i < files.size(); i++) {
            files.get(i).delete();
        }
    }

    private static List<File> listLogs(LogContext context, FileFilter filter) {
        List<File> files = new ArrayList<File>();
        for (String dir : new String[] { context.getExternalLogPath(), context.getInternalLogPath() }) {
            // A null path or a missing or unreadable directory is skipped, so the result may be
            // empty but is never null.
            File[] list = dir == null ? null : new File(dir).listFiles(filter);
            if (list != null) {
                files.addAll(Arrays.asList(list));
            }
        }
        return files;
    }
}
