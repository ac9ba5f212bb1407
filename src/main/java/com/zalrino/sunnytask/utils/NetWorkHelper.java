/*
 * Checks connectivity through ConnectivityManager and shows a blocking no-network dialog. The
 * positive button opens the wireless settings screen; the negative one posts an empty message to
 * the caller's Handler. The dialog is already showing when it is returned, so the caller keeps it
 * to dismiss it later.
 */
package com.zalrino.sunnytask.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.Settings;

/**
 * 网络状态
 */
public class NetWorkHelper {

	/** 是否有可用的网络 */
	public static boolean IsHaveInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as offline. isConnected is stricter than the
		// isAvailable check used in S_NetUtils.
		return info != null && info.isConnected();
	}

	/** 没有网络时的对话框：去设置网络，或退出（发 1118485 关闭页面） */
	public static AlertDialog setNetwork(final Activity activity, final Handler handler) {
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("网络提示").setMessage("当前没有网络，请设置网络")
				.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the message is sent here; the Handler's owner decides how to close
						// the page.
						handler.sendEmptyMessage(1118485);
					}
				}).create();
		// Not cancelable, so back cannot dismiss it and only the two buttons close it.
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}
}
