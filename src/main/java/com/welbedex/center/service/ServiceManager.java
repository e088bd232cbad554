/*
 * Downloads files into one directory on external storage, with at most one task per appId at a
 * time, each running on DefaultThreadPool. A task records bytes, status and percent in the
 * downloads table through DownloadDao and broadcasts progress, completion or failure. Pausing and
 * deleting remove the task from mTasks and cancel it. The task's stopped flag, read under its own
 * lock, keeps a cancelled task from writing or broadcasting afterwards. Resuming sends a Range
 * request starting at the saved size.
 */
package com.welbedex.center.service;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.welbedex.center.common.Constants;
import com.welbedex.center.db.DownloadDao;
import com.welbedex.center.net.DefaultThreadPool;
import com.welbedex.center.net.exception.DownloadException;
import com.welbedex.center.util.DownloadUtil;
import com.welbedex.center.util.LogUtil;
import com.welbedex.center.util.NetworkUtils;
import com.welbedex.center.util.StatusCode;
import com.welbedex.center.vo.DownloadInfo;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description 下载任务管理：下载到外部存储 welbedex/<文件名>，更新 downloads 表并发送
 *              DownloadUtil.RECEIVER_ACTION 广播(type 0 进度, 1 完成, 6 失败)
 */
public class ServiceManager {
	private static ServiceManager instance;

	private Context mContext;
	private DownloadDao mDao;
	// appId -> 正在下载的任务
	private Map<Long, DownloadTask> mTasks = new HashMap<Long, DownloadTask>();

	private ServiceManager(Context context) {
		mContext = context;
		mDao = new DownloadDao(context);
	}

	public static synchronized ServiceManager getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, because this instance lives as long as the process.
			instance = new ServiceManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 添加下载任务，从头下载
	 */
	public void addTask(long appId, String url) {
		startTask(appId, url, 0);
	}

	/**
	 * 继续下载，从数据库中已下载的大小处续传
	 */
	public void continueTask(long appId, String url) {
		// With no row for appId the value stays 0; if several rows match, the last one in the list
		// wins.
		long current = 0;
		for (DownloadInfo info : mDao.getAllList()) {
			if (info.getAppId() == appId) {
				current = info.getCurrentSize();
			}
		}
		// Capped at the file's length: a saved size of 5000 with a 4096-byte file resumes at 4096,
		// and a missing file (length 0) starts over.
		startTask(appId, url, Math.min(current, getFile(url).length()));
	}

	/**
	 * 暂停下载，保留已下载的部分
	 */
	public void pauseTask(long appId, String url) {
		// Cancelling first sets the task's stopped flag, so the running task cannot overwrite this
		// PAUSE status afterwards.
		stopTask(appId);
		mDao.updateStatusByAppId(appId, DownloadUtil.TASK_STATE_PAUSE);
	}

	/**
	 * 删除任务和已下载的文件
	 */
	public void deleteTask(long appId, String url) {
		// The downloads row is left as it is; only the task and the file are removed.
		stopTask(appId);
		getFile(url).delete();
	}

	private synchronized void startTask(long appId, String url, long start) {
		// A second start for an appId that already has a running task is ignored.
		if (mTasks.containsKey(appId)) {
			return;
		}
		DownloadTask task = new DownloadTask(appId, url, start);
		mTasks.put(appId, task);
		DefaultThreadPool.getInstance().execute(task);
	}

	private void stopTask(long appId) {
		DownloadTask task;
		// The manager lock guards only the map; cancel and disconnect run outside it.
		synchronized (this) {
			task = mTasks.remove(appId);
		}
		if (task != null) {
			task.cancel();
		}
	}

	private synchronized void taskEnded(DownloadTask task) {
		// Identity check: a stopped task that ends late must not remove a newer task started for
		// the same appId.
		if (mTasks.get(task.appId) == task) {
			mTasks.remove(task.appId);
		}
	}

	/**
	 * Example: an address whose path ends in /files/game.apk maps to welbedex/game.apk on external
	 * storage; addresses with the same last segment share one file.
	 */
	private static File getFile(String url) {
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/welbedex/"
				+ NetworkUtils.getFileNameFromUrl(url));
	}

	private void sendBroadcast(int type, long appId, long progress) {
		Intent intent = new Intent(DownloadUtil.RECEIVER_ACTION);
		intent.putExtra("type", type);
		intent.putExtra("appid", appId);
		intent.putExtra("process_progress", progress);
		mContext.sendBroadcast(intent);
	}

	private class DownloadTask implements Runnable {
		final long appId;
		final String url;
		final long start;
		// 暂停或删除后不再写数据库、不再发广播
		private boolean stopped = false;
		private HttpURLConnection conn;

		DownloadTask(long appId, String url, long start) {
			this.appId = appId;
			this.url = url;
			this.start = start;
		}

		/**
		 * The flag is set under the task lock, so no write or broadcast follows it; disconnect
		 * makes a blocked read throw, and the catch then stays silent. If conn is not yet set, the
		 * loop's first check stops the task.
		 */
		void cancel() {
			synchronized (this) {
				stopped = true;
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		@Override
		public void run() {
			int process = 0;
			try {
				File file = getFile(url);
				file.getParentFile().mkdirs();
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(Constants.CONNECTION_SHORT_TIMEOUT);
				conn.setReadTimeout(Constants.READ_SHORT_TIMEOUT);
				// Range is sent only when resuming from a saved offset.
				if (start > 0) {
					conn.setRequestProperty("Range", "bytes=" + start + "-");
				}
				int code = conn.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
					throw new DownloadException(StatusCode.ERROR_URL);
				}
				// 服务器不支持续传时从头下载
				long current = code == HttpURLConnection.HTTP_PARTIAL ? start : 0;
				// Example: resuming at 4096 with a 206 reply and content length 10000 gives a
				// total of 14096.
				long total = current + conn.getContentLength();
				RandomAccessFile out = new RandomAccessFile(file, "rw");
				// Truncates the file to the resume point, or empties it when starting over, before
				// writing from there.
				out.setLength(current);
				out.seek(current);
				InputStream in = conn.getInputStream();
				byte[] buffer = new byte[1024];
				int len;
				// Starts at -1 so the first chunk always broadcasts, even at 0%.
				int lastProcess = -1;
				try {
					while ((len = in.read(buffer)) != -1) {
						// 任务开始时数据库中可能还没有这一行，所以每次都写入大小和状态
						synchronized (this) {
							if (stopped) {
								return;
							}
							out.write(buffer, 0, len);
							current += len;
							// Long arithmetic, then truncated: 7048 of 14096 bytes gives 50.
							process = (int) (current * 100 / total);
							mDao.updateTotalSizeByAppId(appId, total);
							mDao.updateCurrentSizeByAppId(appId, current);
							mDao.updateStatusByAppId(appId, DownloadUtil.TASK_STATE_DOWNLOADING);
							// Writes and broadcasts only when the whole percent changes, once per
							// percent.
							if (process != lastProcess) {
								mDao.updateProcessByAppId(appId, process);
								sendBroadcast(0, appId, process);
								lastProcess = process;
							}
						}
					}
				} finally {
					out.close();
					in.close();
				}
				// A stream that ends before total bytes counts as a failure.
				if (current < total) {
					throw new DownloadException(StatusCode.ERROR_DOWNLOAD_INTERRUPT);
				}
				synchronized (this) {
					if (!stopped) {
						mDao.updateStatusByAppId(appId, DownloadUtil.TASK_STATE_COMPLETE);
						sendBroadcast(1, appId, 100);
					}
				}
			} catch (Exception e) {
				synchronized (this) {
					// The exception caused by cancel's disconnect lands here; the stopped check
					// keeps it from being recorded as a failure.
					if (!stopped) {
						LogUtil.e("ServiceManager", url + " : " + e);
						mDao.updateStatusByAppId(appId, DownloadUtil.TASK_STATE_FAIL);
						sendBroadcast(6, appId, process);
					}
				}
			} finally {
				// Runs after success, failure or cancel, so the appId can be started again.
				taskEnded(this);
			}
		}
	}
}
