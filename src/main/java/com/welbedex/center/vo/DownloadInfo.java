/*
 * Mutable holder for one download row; ServiceManager.continueTask reads it to find the saved size
 * for an appId, and each field has a plain getter and setter.
 */
package com.welbedex.center.vo;

/**
 * @ClassName: DownloadInfo
 * @Description: downloads表的一条下载记录
 */
public class DownloadInfo {
	/**
	 * Matched against appId in continueTask; if several rows share an appId, the last one in the
	 * list wins.
	 */
	private long appId;
	private String downloadUrl;
	private String appName;
	private String iconUrl;
	private long versionCode;
	private String versionName;
	private String packageName;
	private String savedPath;
	/**
	 * ServiceManager computes its total as the resume offset plus the content length, for example
	 * 4096 + 10000 = 14096, and writes it through DownloadDao on each chunk.
	 */
	private long totalSize;
	/**
	 * continueTask uses this as the resume point, capped at the length of the file on disk.
	 */
	private long currentSize;
	// DownloadUtil.TASK_STATE_*
	private int status;
	// 0-100
	private int process;

	public long getAppId() {
		return appId;
	}

	public void setAppId(long appId) {
		this.appId = appId;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public long getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(long versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getSavedPath() {
		return savedPath;
	}

	public void setSavedPath(String savedPath) {
		this.savedPath = savedPath;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getCurrentSize() {
		return currentSize;
	}

	public void setCurrentSize(long currentSize) {
		this.currentSize = currentSize;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getProcess() {
		return process;
	}

	public void setProcess(int process) {
		this.process = process;
	}
}
