/*
 * Holds at most one shared loading dialog. Showing a new one first dismisses and drops the old
 * one, and dismissDialog clears the reference, so it can be called at any time.
 */
package com.zalrino.sunnytask.utils;

import android.content.Context;

/**
 * 全局的一个加载对话框
 */
public class S_DialogUtil {

	private static MyProgressDialog dialog;

	public static void showProgressDialog(Context context) {
		dismissDialog();
		dialog = new MyProgressDialog(context, "正在加载...");
		dialog.show();
	}

	public static void dismissDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}
}
