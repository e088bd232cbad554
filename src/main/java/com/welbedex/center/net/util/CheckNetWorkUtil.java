/*
 * Reads the active network from ConnectivityManager and reports whether it is connected, or which
 * class it belongs to; a missing service or no active network counts as disconnected.
 */
package com.welbedex.center.net.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * @ClassName: CheckNetWorkUtil
 * @Description: 网络状态检查
 */
public class CheckNetWorkUtil {

	/**
	 * 是否有已连接的网络
	 */
	public static boolean checkNetWork(Context context) {
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 网络类型: 0 无网络, 1 WiFi, 2 3G, 3 2G, 4 4G
	 */
	public static int getNetType(Context context) {
		NetworkInfo info = getActiveInfo(context);
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Checked before the subtype, which only matters for mobile networks.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		// Any mobile subtype not listed here, including unknown ones, falls to the default and
		// reports 2.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return 3;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return 4;
		default:
			return 2;
		}
	}

	private static NetworkInfo getActiveInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
