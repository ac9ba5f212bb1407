/*
 * Keeps one static, non-cancelable ProgressDialog. showDialog first dismisses and drops any
 * earlier dialog, then shows a new one with the message.
 */
package com.king.reading.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的加载对话框
 */
public class ProgressDialogLoading {

	private static ProgressDialog dialog;

	/**
	 * 显示加载框，已有的先关闭
	 */
	public static void showDialog(Context context, String msg) {
		dismissDialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		dialog.show();
	}

	public static void dismissDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// The reference is cleared even when the dialog was not showing, so later dismiss
			// calls do nothing until the next showDialog.
			dialog = null;
		}
	}
}
