/*
 * Thin wrappers over android.util.Log that write each message as "tag : message" under one fixed
 * tag and swallow any Throwable, so a logging call never makes its caller fail.
 */
package com.welbedex.center.util;

import android.util.Log;

public class LogUtil {
	private static final String LOG_TAG_STRING = "WelbeDex_Android";
	
	/**
	 * Uses the same message format at debug level, but under the fixed tag with a suffix added.
	 */
	public static void umeng(String tag, String string) {
		try {
			Log.d(LOG_TAG_STRING + "_Umeng", tag + " : " + string);
		} catch (Throwable e) {
		}
	}
	
	public static void d(String tag, String string) {
		try {
			Log.d(LOG_TAG_STRING, tag + " : " + string);
		} catch (Throwable e) {
		}
	}

	public static void i(String tag, String string) {
		try {
			Log.i(LOG_TAG_STRING, tag + " : " + string);
		} catch (Throwable e) {
		}

	}

	public static void e(String tag, String string) {
		try {
			Log.e(LOG_TAG_STRING, tag + " : " + string);
		} catch (Throwable e) {
		}
	}

	public static void w(String tag, String string) {
		try {
			Log.w(LOG_TAG_STRING, tag + " : " + string);
		} catch (Throwable e) {
		}
	}
}
