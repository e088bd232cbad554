/*
 * Checked exception whose only state is the message given to its constructor.
 */
package com.welbedex.center.net.exception;

public class DownloadException extends Exception{

	private static final long serialVersionUID = 1L;

	public DownloadException(String errorMsg) {
		super(errorMsg);
	}
}
