/*
 * Reports free bytes on the volumes holding the app's external and internal files directories,
 * both through one StatFs helper.
 */
package cn.uc.paysdk.common.utils;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

/**
 * 存储空间
 */
public class StorageUtil {
    /**
     * @return 外部存储（应用外部文件目录所在）可用字节数，没有时为0
     */
    public static long getExternalStorageAvaliableSize(Context context) {
        return getAvaliableSize(context.getExternalFilesDir(null));
    }

    /**
     * @return 内部存储（应用文件目录所在）可用字节数，没有时为0
     */
    public static long getInternalStorageAvaliableSize(Context context) {
        return getAvaliableSize(context.getFilesDir());
    }

    private static long getAvaliableSize(File dir) {
        if (dir == null) {
            return 0;
        }
        StatFs statFs = new StatFs(dir.getPath());
        // The long cast keeps the product out of int range; 4096-byte blocks times 1,000,000
        // blocks would overflow an int.
        return (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
    }
}
