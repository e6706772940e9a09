/*
 * Reads version codes of installed packages or APK archives, checks whether a package is
 * installed, and starts the system installer for an APK file. INVALID_VERSION_CODE (-1) marks a
 * failed lookup. Both public installAPK overloads go through the private one, and the only
 * difference is whether a result is requested.
 */
package cn.uc.paysdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * 应用包操作相关工具类
 */
public class PackageUtil {
	private static final String TAG = "PackageUtil";
	public static final int INVALID_VERSION_CODE = -1;

	/**
	 * 获取包名
	 * @param context
	 * @return
	 */
	public static String getPkgName(Context context) {
		// Returned only when getPackageName throws, for example on a null context.
		String pkgName = "unKnown";
		try {
			pkgName = context.getPackageName();
		} catch (Exception e) {}
		return pkgName;
	}

	/**
	 * 获取当前应用的 versionCode
	 * @param context
	 * @return
	 */
	public static int getPackageVersionCode(Context context) {
		// The context must be non-null here, because getPackageName is called before
		// getPackageVersionCodeByName can do its null check.
		String packageName = context.getPackageName();
		return getPackageVersionCodeByName(context, packageName);
	}

	/*
	 * 根据apk文件获取应用的versionCode
	 * 若获取version失败则返回-1
	 * @param filePath apk文件路径
	 * @return apk文件versionCode
	 */
	public static int getPackageVersionCode(Context context, String filePath){
		int version = INVALID_VERSION_CODE;
		// 检测参数合法性
		if(context == null || TextUtils.isEmpty(filePath)){
			return version;
		}
		// 获取apk文件的 PackageInfo
		PackageInfo pInfo = context.getPackageManager().getPackageArchiveInfo(filePath, 0);
		if(pInfo != null){
			version = pInfo.versionCode;
		}
		return version;
	}

	/**
	 * 根据包名获取应用的versionCode
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static int getPackageVersionCodeByName(Context context, String packageName) {
		int versionCode = INVALID_VERSION_CODE;
		if (context != null) {
			try {
				// An unknown package throws NameNotFoundException, which is swallowed and leaves
				// -1. Other runtime exceptions are not caught.
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
				if(packageInfo != null){
					versionCode = packageInfo.versionCode;
				}
			}
			catch (PackageManager.NameNotFoundException e) {
			}
		}
		return versionCode;
	}

	/**
	 * 安装APK文件(无Activity返回值)
	 * @param context Activity上下文
	 * @param filePath APK文件路径
	 */
	public static void installAPK(Activity context, String filePath) {
		installAPK(context, filePath, false, 0);
	}

	/**
	 * 安装APK文件(带Activity返回值)
	 * @param context Activity上下文
	 * @param filePath APK文件路径
	 * @param requestCode 调用安装用的startActivityForResult请求码
	 */
	public static void installAPK(Activity context, String filePath, int requestCode) {
		installAPK(context, filePath, true, requestCode);
	}

	private static void installAPK(Activity context, String filePath, boolean hasResult, int requestCode) {
		// 检测参数合法性
		if(context == null || TextUtils.isEmpty(filePath)){
			return;
		}
		// 创建intent
		Intent intent = new Intent();
		// NEW_TASK is added only when no result is wanted, since an activity started in a new task
		// sends its caller an immediate cancelled result.
		intent.addFlags(hasResult ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// 创建文件实例
		File file = new File(filePath);
		// 检测文件合法性
		if(!file.exists() || !file.isAbsolute()){
			return;
		}else{
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
		}
		// 安装APK
		try {
			if(hasResult){
				context.startActivityForResult(intent, requestCode);
			}else{
				context.startActivity(intent);
			}
		} catch (Exception e) {}
	}

	/**
	 * 检测包是否安装
	 * @param packageName 包名
	 * @return boolean 是否已经安装
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		// 检测参数合法性
		if (context == null || TextUtils.isEmpty(packageName)) { return false;}
		PackageInfo pInfo = null;
		try {
			// An uninstalled package throws NameNotFoundException and ends in false. Otherwise the
			// returned package name must equal the requested one.
			pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			return pInfo.packageName.equals(packageName);
		} catch (Exception e) {
			// 包未安装或获取失败
			return false;
		}
	}
}
