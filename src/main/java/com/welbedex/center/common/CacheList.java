/*
 * Holds two banner lists in one lazily created shared instance, so every caller of getInstance
 * reads and replaces the same lists.
 */
package com.welbedex.center.common;

import com.welbedex.center.vo.BannerInfo;

import java.util.List;

/**
 * @ClassName: CacheList
 * @Description: 缓存集合
 */

public class CacheList {
	// home应用推荐列表缓存
	public List<BannerInfo> appBannerList;

	// 游戏资讯列表缓存
	public List<BannerInfo> newsBannerList;

	/**
	 * This is null until the first getInstance call creates it, and every later call returns the
	 * same object.
	 */
	private static CacheList instance;

	private CacheList() {

	}

	public static CacheList getInstance() {
		if (instance == null) {
			instance = new CacheList();
		}
		return instance;
	}

	public List<BannerInfo> getAppBannerList() {
		return appBannerList;
	}

	public void setAppBannerList(List<BannerInfo> appBannerList) {
		this.appBannerList = appBannerList;
	}

	public List<BannerInfo> getNewsBannerList() {
		return newsBannerList;
	}

	public void setNewsBannerList(List<BannerInfo> newsBannerList) {
		this.newsBannerList = newsBannerList;
	}

}
