/*
 * Shows short or long toasts from a string or a resource id. ToastTisString centres the toast on
 * screen instead of using the default position. Each call makes a new Toast, so quick calls queue
 * rather than replace each other.
 */
package com.zalrino.sunnytask.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast 提示
 */
public class Toast_Util {

	public static void ToastString(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void ToastString(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** 屏幕中间的提示 */
	public static void ToastTisString(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void ToastStringLong(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
