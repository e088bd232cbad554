/*
 * Plain holder for one banner: the image address, the banner id and the target id, each kept as a
 * string with a getter and setter.
 */
package com.welbedex.center.vo;

/**
 * @ClassName: BannerInfo
 * @Description: 轮播图信息，资讯轮播图的资讯id也存在appId中
 */
public class BannerInfo {
	private String appId;
	private String image;
	private String bannerId;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getBannerId() {
		return bannerId;
	}

	public void setBannerId(String bannerId) {
		this.bannerId = bannerId;
	}
}
