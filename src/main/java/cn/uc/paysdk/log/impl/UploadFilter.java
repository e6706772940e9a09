/*
 * Uploads once a file reaches 10240 bytes; a missing file reads as 0.
 */
package cn.uc.paysdk.log.impl;

import java.io.File;

/**
 * 日志文件达到一定大小时上传
 */
public class UploadFilter {
    /**
     * 上传的文件大小(字节)
     */
    public static final long UPLOAD_SIZE = 10 * 1024;

    public boolean filter(String path) {
        return new File(path).length() >= UPLOAD_SIZE;
    }
}
