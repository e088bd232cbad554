/*
 * Mutable holder for one game's list and detail data, including screenshot addresses and nested
 * news and gift lists. Most fields have a getter and a setter, while category and updateDate have
 * only setters.
 */
package com.welbedex.center.vo;

import java.util.List;

/**
 * @ClassName: GameInfo
 * @Description: 游戏(应用)信息，列表和详情共用
 */
public class GameInfo {
	/**
	 * A long, the same type as the appId keys of ServiceManager's tasks and DownloadInfo.
	 */
	private long appId;
	private String appName;
	private String appIcon;
	/**
	 * Addresses passed to ServiceManager and ApkInfo map to a file by their last path segment, so
	 * two addresses that end alike share one file.
	 */
	private String appDownloadUrl;
	private String packageName;
	private String category;
	// 单位M
	private long size;
	private String versionName;
	/**
	 * Kept as a long; ApkInfo.checkInstallApps takes an int, so a caller must narrow it there.
	 */
	private long versionCode;
	private String desc;
	private String descDetail;
	private String updateDate;
	private long downloadNum;
	/**
	 * Each element is one screenshot address; the array is null until set.
	 */
	private String[] appScreenShot;
	/**
	 * Null until set; nothing here creates an empty list.
	 */
	private List<NewsInfo> newsList;
	private List<GiftInfo> giftList;
	// 1 有礼包
	private int gift;

	public long getAppId() {
		return appId;
	}

	public void setAppId(long appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	public String getAppDownloadUrl() {
		return appDownloadUrl;
	}

	public void setAppDownloadUrl(String appDownloadUrl) {
		this.appDownloadUrl = appDownloadUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public long getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(long versionCode) {
		this.versionCode = versionCode;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDescDetail() {
		return descDetail;
	}

	public void setDescDetail(String descDetail) {
		this.descDetail = descDetail;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public long getDownloadNum() {
		return downloadNum;
	}

	public void setDownloadNum(long downloadNum) {
		this.downloadNum = downloadNum;
	}

	public String[] getAppScreenShot() {
		return appScreenShot;
	}

	public void setAppScreenShot(String[] appScreenShot) {
		this.appScreenShot = appScreenShot;
	}

	public List<NewsInfo> getNewsList() {
		return newsList;
	}

	public void setNewsList(List<NewsInfo> newsList) {
		this.newsList = newsList;
	}

	public List<GiftInfo> getGiftList() {
		return giftList;
	}

	public void setGiftList(List<GiftInfo> giftList) {
		this.giftList = giftList;
	}

	public int getGift() {
		return gift;
	}

	public void setGift(int gift) {
		this.gift = gift;
	}
}
