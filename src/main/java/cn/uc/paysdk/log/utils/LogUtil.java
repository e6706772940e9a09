/*
 * File helpers for logs: timestamp formatting, appending a line, and choosing an unused name for a
 * file about to be renamed for upload.
 */
package cn.uc.paysdk.log.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志工具
 */
public class LogUtil {
    public static String formatDate(Date date) {
        // A new SimpleDateFormat per call, because instances of that class are not thread-safe to
        // share.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    /**
     * 在日志文件末尾追加一行，目录不存在时创建
     */
    public static void writeLog(String path, String text) {
        File file = new File(path);
        // getParentFile is null for a bare file name, so path must include a directory.
        file.getParentFile().mkdirs();
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            try {
                writer.write(text + "\n");
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 同目录下待上传日志的新文件名，保留原文件名（日志类型）为前缀
     */
    public static String generateUploadingLogFileName(String path) {
        String base = path + "." + System.currentTimeMillis();
        String name = base;
        // Appends _1, _2 and so on until the name is free; if 1.log.<millis> exists,
        // 1.log.<millis>_1 is tried next.
        for (int i = 1; new File(name).exists(); i++) {
            name = base + "_" + i;
        }
        return name;
    }
}
