/*
 * Immutable name and value of one form field; AsyncHttpPost turns each one into a url-encoded
 * pair, in list order, using UTF-8.
 */
package com.welbedex.center.net.util;

import java.io.Serializable;

/**
 * @ClassName: RequestParameter
 * @Description: 请求参数(表单字段)
 */
public class RequestParameter implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String value;

	public RequestParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
