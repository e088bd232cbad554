/*
 * Holds the current user's id in one lazily created, process-wide instance; getInstance is
 * synchronized so concurrent first calls share one object, and userId stays null until setUserId.
 */
package com.welbedex.center.common;

/**
 * @ClassName: Session
 * @Description: 当前用户会话，userId 由启动游戏中心的 intent 传入
 */
public class Session {
	private static Session instance;

	private String userId;

	private Session() {

	}

	public static synchronized Session getInstance() {
		if (instance == null) {
			instance = new Session();
		}
		return instance;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
