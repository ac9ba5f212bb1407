/*
 * Static helpers around the push library: a blank-string check, alias binding and a launcher badge
 * broadcast.
 */
package com.zalrino.sunnytask.utils;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送的辅助方法
 */
public class ExampleUtil {

	public static boolean isEmpty(String s) {
		// Whitespace-only text counts as empty, and so does null.
		return s == null || s.trim().length() == 0;
	}

	/** 推送别名（登录后绑定班级） */
	public static void setAlias(Context context, String alias) {
		JPushInterface.setAlias(context, alias, null);
	}

	/** 三星桌面图标上的消息数 */
	public static void setBadgeOfSumsung(Context context, String launcherClassName, int count) {
		// Sends the count together with this app's package and the given launcher class; nothing
		// here checks whether any receiver handles the broadcast.
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", launcherClassName);
		context.sendBroadcast(intent);
	}
}
