/*
 * Serializable callback with two overloads that deliver a string, one of which also carries an
 * integer index.
 */
package com.welbedex.center.net;

import java.io.Serializable;

/**
 * @Title: ThreadCallBack.java
 * @Functions: (支持多线程网络请求返回的接口)
 */
public interface ThreadCallBack extends Serializable {
	
	public abstract void onCallbackFromThread(String s);
	
	public abstract void onCallbackFromThread(String s,int index);
}
