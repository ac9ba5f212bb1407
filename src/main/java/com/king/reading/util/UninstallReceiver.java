/*
 * Reacts to package broadcasts by action name. Only PACKAGE_REPLACED changes state, setting the
 * hasGuideShowed preference back to false; the other matched actions are only logged.
 */
package com.king.reading.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UninstallReceiver extends BroadcastReceiver {
	public UninstallReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.PACKAGE_FIRST_LAUNCH")) {
		Log.i("广播消息", "PACKAGE_FIRST_LAUNCH");
		}
		if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
		Log.i("广播消息", "PACKAGE_ADDED");
		}
		if (intent.getAction().equals("android.intent.action.PACKAGE_INSTALL")) {
		Log.i("广播消息", "PACKAGE_INSTALL");
		}
		if (intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) {
		// The package in the intent data is not checked, so any replaced package this receiver is
		// told about resets the flag.
		Utils.sharePreSaveBoolean(context, "hasGuideShowed", false);
		}
		if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
		Log.i("广播消息", "PACKAGE_REMOVED");
		}
	}
}
