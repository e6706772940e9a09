/*
 * Single-method contract for sending one log file given its path.
 */
package cn.uc.paysdk.log;

/**
 * 日志文件上传
 */
public interface LogFileUploader {
    void upload(String path);
}
