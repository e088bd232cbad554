/*
 * Returns the MD5 of a string's UTF-8 bytes as 32 lowercase hex digits, two per byte, or an empty
 * string when an exception is caught.
 */
package com.welbedex.center.util;

import java.security.MessageDigest;

/**
 * @Description MD5 签名
 */
public class Md5Encode {

	/**
	 * 字符串的 MD5 值，小写16进制
	 */
	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
