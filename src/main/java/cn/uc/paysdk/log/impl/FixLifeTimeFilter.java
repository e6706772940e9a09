/*
 * Accepts files last modified strictly before a cutoff fixed at construction; for days = 7 the
 * cutoff is now minus 604,800,000 ms.
 */
package cn.uc.paysdk.log.impl;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;

/**
 * 修改时间早于now之前days天的文件（过期日志）
 */
public class FixLifeTimeFilter implements FileFilter {
    private final long mDeadline;

    public FixLifeTimeFilter(Date now, int days) {
        mDeadline = now.getTime() - days * 24L * 60 * 60 * 1000;
    }

    @Override
    public boolean accept(File file) {
        return file.lastModified() < mDeadline;
    }
}
