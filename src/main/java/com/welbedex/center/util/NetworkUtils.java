/*
 * Takes the last path segment of a download address as its file name; URL.getFile keeps any query,
 * and an unparsable address falls back to the text after its last slash.
 */
package com.welbedex.center.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class NetworkUtils {

	/**
	 * 下载地址的文件名(地址最后一段)，与 DownloadUtil.isExistsFile 取法相同
	 */
	public static String getFileNameFromUrl(String url) {
		try {
			return new File(new URL(url).getFile()).getName();
		} catch (MalformedURLException e) {
			return url.substring(url.lastIndexOf('/') + 1);
		}
	}
}
