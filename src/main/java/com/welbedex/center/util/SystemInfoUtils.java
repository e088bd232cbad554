/*
 * Formats today's date in the default time zone as year-month-day, with a fixed Chinese locale.
 */
package com.welbedex.center.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SystemInfoUtils {

	/**
	 * 今天的日期，如 2014-09-06
	 */
	public static String getTodayDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}
}
