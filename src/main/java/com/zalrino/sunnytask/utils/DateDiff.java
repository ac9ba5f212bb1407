/*
 * Measures the time between a static start mark and the moment getMinutes is called, and returns
 * it in whole seconds. setStartTime must run first, because an unset startTime is 0.
 */
package com.zalrino.sunnytask.utils;

import android.util.Log;

public class DateDiff {

	private static final String tag="DateDiff";
	private static long nd = 1000 * 24 * 60 * 60;
	private static long nh = 1000 * 60 * 60;
	private static long nm = 1000 * 60;
	private static long ns = 1000;
	// 获得两个时间的毫秒时间差异
	private static long startTime = 0;
	private static long endTime = 0;
	
	public DateDiff(){
		super();
	}
	
	public static void setStartTime(){
		startTime = System.currentTimeMillis();
		Log.e(tag, "startTime: "+startTime);;
		
	}
	
	private static void setEndTime(long endTime2) {
		endTime = endTime2;
		
	}

	public static int getMinutes(){
		setEndTime(System.currentTimeMillis());
		Log.e(tag, "endTime: "+endTime);
		long diff = endTime - startTime;
		// 按秒计算差值
		float min = (float)diff/ns;
		Log.e(tag, "minutes: "+min);
		// For example, a diff of 90400 ms gives 90.4 and rounds to 90, while 90500 ms rounds to
		// 91.
		return Math.round(min);
	}

}
