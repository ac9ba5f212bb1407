/*
 * Reports whether an active network exists and is available. Unlike NetWorkHelper it uses
 * isAvailable, which can be true before a connection is made.
 */
package com.zalrino.sunnytask.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络是否可用
 */
public class S_NetUtils {

	public static boolean netState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}
}
