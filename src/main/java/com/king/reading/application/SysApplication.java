package com.king.reading.application;

import android.app.Activity;

import com.zalrino.sunnytask.application.S_MyApplication;

import java.util.List;

/**
 * The reading part's view of the app's activity list. It is no Application of its own: it works
 * on S_MyApplication's list, where every activity registers.
 */
public class SysApplication {
	private static SysApplication instance;

	public static SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	/**
	 * Finishes the most recently added activity of the given class and takes it off the list.
	 */
	public void popOneActivity(Class<?> cls) {
		List<Activity> activities = S_MyApplication.getInstance().activities;
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).getClass().equals(cls)) {
				activities.remove(i).finish();
				return;
			}
		}
	}
}
