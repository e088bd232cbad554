/*
 * Reads the current Wi-Fi and mobile states on each broadcast and logs which connection is up; it
 * does nothing beyond logging. The two state fields are overwritten on every call.
 */
package com.welbedex.center.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welbedex.center.util.LogUtil;

/**
 * @ClassName: NetStatusChangeReceiver
 * @Description: 该广播接收器就是用来监听网络网络状态
 * 
 */
public class NetStatusChangeReceiver extends BroadcastReceiver {

	// WIFI网络状态
	private NetworkInfo.State wifiState = null;

	// MOBILE网络状态
	private NetworkInfo.State mobileState = null;

	// 是否继续
	private boolean isContinue = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 设备可能没有对应的网络类型，此时状态为null
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		wifiState = wifiInfo != null ? wifiInfo.getState() : null;

		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A missing network type leaves its state null; the branches below then log nothing when
		// Wi-Fi is null, or when mobile is null and Wi-Fi is not connected.
		mobileState = mobileInfo != null ? mobileInfo.getState() : null;

		// WIFI未连接,MOBILE连接.
		if (null != wifiState
				&& null != mobileState
				&& NetworkInfo.State.CONNECTED != wifiState
				&& NetworkInfo.State.CONNECTED == mobileState) {
			LogUtil.d("NetStatusChangeReceiver", "手机网络连接成功");
		}
		// WIFI未连接,MOBILE未连接.
		else if (null != wifiState && null != mobileState
				&& NetworkInfo.State.CONNECTED != wifiState
				&& NetworkInfo.State.CONNECTED != mobileState) {
			LogUtil.d("NetStatusChangeReceiver", "手机没有任何的网络");
		}
		// WIFI连接.
		else if (null != wifiState && NetworkInfo.State.CONNECTED == wifiState) {
			// Reached only with Wi-Fi present and connected, whatever the mobile state, since the
			// first two branches catch every case where both are present and Wi-Fi is down.
			LogUtil.d("NetStatusChangeReceiver", "无线网络连接成功");
		}
		
	}
}
