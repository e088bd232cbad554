package com.welbedex.center.net;

import org.apache.http.client.methods.HttpUriRequest;

import java.io.Serializable;

/**
 * @ClassName: BaseRequest
 * @Description: 网络请求父类，放入 DefaultThreadPool 执行，取消时 abort 其中的 http 请求
 */
public class BaseRequest implements Runnable, Serializable {

	private static final long serialVersionUID = 1L;

	// 正在执行的 http 请求，未发出时为 null
	protected transient HttpUriRequest request = null;

	public HttpUriRequest getRequest() {
		return request;
	}

	@Override
	public void run() {
	}
}
