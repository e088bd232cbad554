/*
 * Shows a confirm dialog warning about downloading on a non-WiFi network. It names the current
 * network type and reports either button to one listener, together with the caller's object.
 */
package com.welbedex.center.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.welbedex.center.R;

/**
 * @Description 对话框
 */
public class DialogUtil {
	// CheckNetWorkUtil.getNetType 的网络名称
	private static final String[] NET_NAMES = { "", "WiFi", "3G", "2G", "4G" };

	public interface OnAlertSelectId {
		void onClick(int whichButton, Object Param);
	}

	/**
	 * 非WiFi网络下载提示，按钮回调 listener 并带回 param
	 */
	public static void show3GDownloadDialog(Context context, final Object param, int netType,
			final OnAlertSelectId listener) {
		// Codes outside the table, such as -1 or 5, show an empty name instead of throwing.
		String typeName = netType >= 0 && netType < NET_NAMES.length ? NET_NAMES[netType] : "";
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// whichButton is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, which is how
				// the listener tells confirm from cancel.
				listener.onClick(whichButton, param);
			}
		};
		new AlertDialog.Builder(context)
				.setTitle(R.string.welbedex_not_3g_network_title)
				.setMessage(context.getString(R.string.welbedex_not_3g_network_content, typeName))
				.setPositiveButton(R.string.welbedex_btn_submit, onClick)
				.setNegativeButton(R.string.welbedex_btn_cancel, onClick)
				.show();
	}
}
