/*
 * Applies a downloaded module package. Each file in files/UCPaySDK/upgrade is renamed into
 * files/UCPaySDK/jars, and the odex folder is emptied. If every move worked, the version from the
 * new entry.xml is saved through SdkPreference.setRexProj.
 */
package cn.uc.paysdk.upgrade;

import android.app.Activity;

import cn.uc.paysdk.dex.JarEntryParser;
import cn.uc.paysdk.setting.SdkPreference;
import cn.uc.paysdk.utils.SDKLog;

import java.io.File;

/**
 * 应用升级模块下载好的升级包：把files/UCPaySDK/upgrade/中的文件移到files/UCPaySDK/jars/，
 * 清除odex，并记录升级包entry.xml的版本
 */
public class SDKUpgradeCtrl {
    private static final String TAG = "SDKUpgradeCtrl";

    private final Activity mActivity;

    public SDKUpgradeCtrl(Activity activity) {
        mActivity = activity;
    }

    public void checkDownloaded() {
        File base = new File(mActivity.getFilesDir(), "UCPaySDK");
        File[] files = new File(base, "upgrade").listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        File jarFolder = new File(base, "jars");
        File odexFolder = new File(jarFolder, "odex");
        odexFolder.mkdirs();
        boolean allMoved = true;
        for (File file : files) {
            // renameTo替换已有文件，移动失败时旧模块保留
            File target = new File(jarFolder, file.getName());
            if (!file.renameTo(target)) {
                allMoved = false;
                SDKLog.e(TAG, "升级文件移动失败:" + file.getName());
            }
        }
        // Runs even after a partial move, so no odex built from replaced jars stays behind.
        for (File odex : odexFolder.listFiles()) {
            odex.delete();
        }
        // After any failed move the saved version is left as it was.
        if (!allMoved) {
            return;
        }
        try {
            JarEntryParser parser = new JarEntryParser();
            parser.parser(new File(jarFolder, "entry.xml").getPath());
            SdkPreference.setRexProj(parser.getVersion());
        } catch (Exception e) {
            SDKLog.e(TAG, "升级包entry.xml解析失败:" + e.getMessage());
        }
    }
}
