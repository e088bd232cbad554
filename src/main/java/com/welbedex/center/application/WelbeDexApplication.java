/*
 * Initialises the image loader when the process starts, then reads every saved download row from
 * the database. Two seconds later it passes each row whose file is not present to the service
 * manager as a new task. The rows are read once in onCreate and captured by the delayed runnable,
 * so changes made to the database during the delay are not seen.
 */
package com.welbedex.center.application;

import android.app.Application;
import android.os.Handler;

import com.welbedex.center.db.DownloadDao;
import com.welbedex.center.service.ServiceManager;
import com.welbedex.center.util.CommonUtils;
import com.welbedex.center.util.DownloadUtil;
import com.welbedex.center.vo.DownloadInfo;

import java.util.List;

public class WelbeDexApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		CommonUtils.initImageLoader(this);
		DownloadDao downloadDao=new DownloadDao(getApplicationContext());
		final List<DownloadInfo> mlist = downloadDao.getAllList();
		// This handler is created in onCreate, so it is bound to the main thread's looper, and
		// addtask runs on that thread after the 2000 ms delay.
		Handler h=new Handler();
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				WelbeDexApplication.this.addtask(mlist);
			}

		}, 2000);
	}

	private void addtask(List<DownloadInfo> list) {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				DownloadInfo info = list.get(i);
				boolean isExistsFile = DownloadUtil.isExistsFile(info
						.getDownloadUrl());
				// Only URLs for which DownloadUtil reports no existing file are queued again.
				if (!isExistsFile) {
					ServiceManager.getInstance(getApplicationContext()).addTask(
							info.getAppId(), info.getDownloadUrl());
				}
			}
		}
	}
}
