/*
 * Builds a flat JSON error string by concatenation, writing the same resultCode into both the
 * status and errno keys and the message into error, each inserted as given.
 */
package com.welbedex.center.net.util;

/**
 * @ClassName: ErrorUtil
 * @Description: 错误通用处理
 * 
 */
public class ErrorUtil {

	/**
	 * 生成错误json
	 * 
	 * @param resultCode
	 * @param message
	 * @return
	 */
	public static String errorJson(String resultCode, String message) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"status\":\"").append(resultCode).append("\",");
		sb.append("\"errno\":\"").append(resultCode).append("\",");
		sb.append("\"error\":\"").append(message).append("\"");
		sb.append("}");

		return sb.toString();
	}
}
