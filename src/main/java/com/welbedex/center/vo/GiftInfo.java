/*
 * Mutable holder for one gift pack of a game. giftId, giftName, the two counts and serialNumber
 * can be read back, while appId, desc and the begin and end times have only setters.
 */
package com.welbedex.center.vo;

/**
 * @ClassName: GiftInfo
 * @Description: 游戏礼包，serialNumber 为空表示当前用户未领取
 */
public class GiftInfo {
	private String giftId;
	private String giftName;
	private long appId;
	private String desc;
	private long totalNum;
	/**
	 * The count still available, read against totalNum; nothing here keeps it between 0 and
	 * totalNum.
	 */
	private long remainNum;
	/**
	 * Kept as a string exactly as set; no parsing happens here.
	 */
	private String beginTime;
	private String endTime;
	private String serialNumber;

	public String getGiftId() {
		return giftId;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public void setAppId(long appId) {
		this.appId = appId;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public long getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(long totalNum) {
		this.totalNum = totalNum;
	}

	public long getRemainNum() {
		return remainNum;
	}

	public void setRemainNum(long remainNum) {
		this.remainNum = remainNum;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
}
