/*
 * Forwards each received broadcast intent to the bound activity's updateDownloadStatus so it can
 * refresh its download state.
 */
package com.welbedex.center.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welbedex.center.activity.WelbeDexBaseActivity;

/**
 * 广播接受器，更新游戏下载状态
 */
public class DownloadStateUpdateReceiver extends BroadcastReceiver {
	private WelbeDexBaseActivity baseActivity = null;

	/**
	 * With this constructor no activity is bound, so onReceive ignores every broadcast.
	 */
	public DownloadStateUpdateReceiver() {
	}

	public DownloadStateUpdateReceiver(WelbeDexBaseActivity baseActivity) {
		super();
		this.baseActivity = baseActivity;
	}

	public void onReceive(Context context, Intent intent) {
		if (baseActivity != null)
			baseActivity.updateDownloadStatus(intent);
	}
}
