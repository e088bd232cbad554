/*
 * Converts dp to pixels using the display density, and reads this app's own version code.
 */
package com.welbedex.center.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 设备相关工具类
 */
public class DeviceUtil {

	/**
	 * dp转px，四舍五入
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds half up for non-negative input: 11dp at density 1.5
		// is 16.5, which gives 17.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 当前应用的versionCode，取不到时返回0
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
