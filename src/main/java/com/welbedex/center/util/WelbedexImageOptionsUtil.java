/*
 * Builds Universal Image Loader display options from one shared builder. The builder uses a
 * placeholder drawable for loading, empty and failed images and turns both caches on; the round
 * variant adds a corner displayer.
 */
package com.welbedex.center.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 图片加载显示配置
 */
public class WelbedexImageOptionsUtil {

	/**
	 * 加载中、地址为空、加载失败都显示drawableId，内存和磁盘都缓存
	 */
	public static DisplayImageOptions getGameCenterOptions(int drawableId) {
		return getBuilder(drawableId).build();
	}

	/**
	 * 同上，另外显示为圆角图片
	 */
	public static DisplayImageOptions getRoundOptions(int drawableId) {
		// RoundedBitmapDisplayer takes the corner radius in pixels, here 10.
		return getBuilder(drawableId)
				.displayer(new RoundedBitmapDisplayer(10))
				.build();
	}

	private static DisplayImageOptions.Builder getBuilder(int drawableId) {
		// RGB_565 uses two bytes per pixel instead of four, at the cost of transparency.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(drawableId)
				.showImageForEmptyUri(drawableId)
				.showImageOnFail(drawableId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}
}
