/*
 * Shows text in a short toast; Toast needs a thread with a Looper, normally the main thread.
 */
package com.welbedex.center.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 短时提示
 */
public class ToastUtil {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
