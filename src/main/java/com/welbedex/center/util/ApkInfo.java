/*
 * Checks the installed version of a package, opens the system installer for a downloaded apk, or
 * launches an installed app; the apk path is built the same way as ServiceManager's download path.
 */
package com.welbedex.center.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * @Description 安装包检查、安装和打开
 */
public class ApkInfo {
	private static final int NOT_INSTALLED = 0;
	// 已安装较旧版本
	private static final int INSTALLED_OLDER = 1;
	private static final int INSTALLED_SAME = 2;
	private static final int INSTALLED_NEWER = 3;

	/**
	 * 已安装的版本与 versionCode 比较，2 和 3 表示可直接打开
	 */
	public static int checkInstallApps(Context context, String packageName, int versionCode) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			// Example: against 7, an installed 5 gives 1, 7 gives 2 and 9 gives 3; a missing
			// package throws and gives 0.
			if (info.versionCode < versionCode) {
				return INSTALLED_OLDER;
			}
			return info.versionCode == versionCode ? INSTALLED_SAME : INSTALLED_NEWER;
		} catch (PackageManager.NameNotFoundException e) {
			return NOT_INSTALLED;
		}
	}

	/**
	 * 打开系统安装器安装已下载的 apk(外部存储 welbedex/ 下)
	 */
	public static void installAPK(Context context, String downloadUrl) {
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/welbedex/"
				+ NetworkUtils.getFileNameFromUrl(downloadUrl));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Needed when context is not an Activity, since startActivity then has to open a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 启动已安装的应用
	 */
	public static void openApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// Null when the package is not installed or has no launchable activity, so nothing starts.
		if (intent != null) {
			context.startActivity(intent);
		}
	}
}
