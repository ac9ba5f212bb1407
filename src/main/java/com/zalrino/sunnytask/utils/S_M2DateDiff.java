/*
 * Measures elapsed task time: setStartTime records the wall clock, and getMinutes records the end
 * and returns the difference.
 */
package com.zalrino.sunnytask.utils;

import android.util.Log;

/**
 * 获取任务进入时间
 */
public class S_M2DateDiff {
	private static final String tag = "S_M2DateDiff";
	// 毫秒数,这些值作为基准
	private static  long nd = 1000 * 24 * 60 * 60;
	private static  long nh = 1000 * 60 * 60;
	private static  long nm = 1000 * 60;
	private static  long ns = 1000;

	private static long startTime = 0;

	private static long endTime = 0;

	/**
	 * 设置任务开始时间
	 */
	public static void setStartTime() {
		startTime = System.currentTimeMillis();
		Log.e(tag, "startTime: " + startTime);
	}

	private static void setEndTime(long endTime) {
		S_M2DateDiff.endTime = endTime;
	}

	public static int getMinutes() {
		
		setEndTime(System.currentTimeMillis());
		 
		Log.e(tag, "endTime: " + endTime);

		// Dividing by ns (1000) yields seconds, so 90500 ms gives 90.5, which Math.round turns
		// into 91; before setStartTime is called, startTime is 0.
		float minutes = (float) (endTime - startTime) / ns;
		Log.e(tag, "minutes: " + minutes);

		return Math.round(minutes);
	}
}
