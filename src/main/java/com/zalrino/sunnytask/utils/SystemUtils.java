/*
 * Reports the per-app heap limit the system gives this application, in bytes, read through the
 * application context.
 */
package com.zalrino.sunnytask.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.zalrino.sunnytask.application.S_MyApplication;

public class SystemUtils {

	/**
	 * 获取程序最大可用内存数，context为null时返回-1
	 * 
	 * @return
	 */
	public static long getOneAppMaxMemory() {
		Context context = S_MyApplication.getContext();
		if (context == null) {
			return -1;
		}
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		int maxMemory = am.getMemoryClass();
		// The memory class is in megabytes; 64 becomes 67,108,864 bytes.
		return maxMemory * 1024 * 1024;
	}
}
