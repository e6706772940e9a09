/*
 * Accepts files last modified before midnight of the day that lies days days before now; days 0
 * means before today.
 */
package cn.uc.paysdk.log.impl;

import java.io.File;
import java.io.FileFilter;
import java.util.Calendar;
import java.util.Date;

/**
 * 修改时间早于now所在日期前days天的零点的文件（0：今天以前的日志）
 */
public class HistoryLogFileFilter implements FileFilter {
    private final long mDayStart;

    public HistoryLogFileFilter(Date now, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Example: now at noon and days 1 give yesterday's midnight, so a file from 23:00
        // yesterday is kept out.
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        mDayStart = calendar.getTimeInMillis();
    }

    @Override
    public boolean accept(File file) {
        return file.lastModified() < mDayStart;
    }
}
