/*
 * Mutable holder for one news item: a numeric id, title, summary, icon address and creation date,
 * all stored as set; createDate has only a setter.
 */
package com.welbedex.center.vo;

/**
 * @ClassName: NewsInfo
 * @Description: 游戏资讯
 */
public class NewsInfo {
	/**
	 * A long, while BannerInfo carries ids as strings, so the two need converting wherever they
	 * meet.
	 */
	private long id;
	private String title;
	private String desc;
	private String icon;
	private String createDate;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
