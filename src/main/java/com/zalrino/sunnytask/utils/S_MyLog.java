/*
 * Logs info messages under the single tag "SunnyTask".
 */
package com.zalrino.sunnytask.utils;

import android.util.Log;

/**
 * 日志
 */
public class S_MyLog {

	private static final String TAG = "SunnyTask";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
