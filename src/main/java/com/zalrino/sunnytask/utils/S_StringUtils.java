/*
 * String checks plus the logout flow. loginout optionally shows a non-cancelable dialog, stores
 * false as the logout flag and posts UserID to the Logout endpoint through S_XUtilsNetwork. On
 * success and failure alike it hands the dialog to toLogin, which only acts when a dialog was
 * shown. The host comes from the system property syslearning.host, with a fixed default.
 */
package com.zalrino.sunnytask.utils;

import android.app.Activity;
import android.content.Intent;

import com.zalrino.sunnytask.activity.S_LoginActivity;
import com.zalrino.sunnytask.application.S_MyApplication;
import com.zalrino.sunnytask.callback.S_NetworkCallBack;

import java.util.Map;
import java.util.TreeMap;

/**
 * 字符串工具，以及退出登录、退出应用
 */
public class S_StringUtils {

	/** null 或空白 */
	public static boolean isEmpty(String s) {
		// Whitespace-only text counts as empty, e.g. "  " gives true.
		return s == null || s.trim().length() == 0;
	}

	/** 是否全是英文字母 */
	public static boolean isLetter(String s) {
		// An empty string gives false, since + needs at least one letter. Letters outside ASCII,
		// such as Chinese, also give false.
		return s != null && s.matches("[a-zA-Z]+");
	}

	/**
	 * 退出登录：通知服务器（Account/Logout），清除登录状态；showUi 时显示 msg 并回到登录页
	 */
	public static void loginout(final String tag, boolean showUi, final Activity activity, String msg) {
		// Declared final so the anonymous callback can capture it; null means no UI.
		final MyProgressDialog dialog;
		if (showUi) {
			dialog = new MyProgressDialog(activity, msg);
			dialog.setCancelable(false);
			dialog.show();
		} else {
			dialog = null;
		}
		// Stored before the request is sent, so it holds even if the server call fails.
		SharedPreferencesUtil.saveIsOutLogin(false);
		Map<String, Object> map = new TreeMap<String, Object>();
		map.put("UserID", SharedPreferencesUtil.getUserID());
		String host = System.getProperty("syslearning.host", "203.0.113.10");
		S_XUtilsNetwork.doPostRequest("http://" + host + ":5050/SunnyTask/Api/Account/Logout", map,
				new S_NetworkCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						S_MyLog.i(tag + " 退出登录success=========" + t);
						toLogin(dialog, activity);
					}

					@Override
					public void onFailure(String error) {
						S_MyLog.i(tag + " 退出登录fail=========" + error);
						// Failure ends the same way as success, so with UI the dialog closes and
						// the login page opens either way.
						toLogin(dialog, activity);
					}
				});
	}

	/** showUi 时：关闭对话框，关闭所有页面，打开登录页 */
	private static void toLogin(MyProgressDialog dialog, Activity activity) {
		// Without UI nothing happens here: there is no navigation and exitApplication is not
		// called.
		if (dialog == null) {
			return;
		}
		dialog.dismiss();
		Intent intent = new Intent(activity, S_LoginActivity.class);
		intent.putExtra("outlog", "outlog");
		activity.startActivity(intent);
		exitApplication();
	}

	/** 关闭应用登记的所有页面 */
	public static void exitApplication() {
		S_MyApplication.getInstance().exit();
	}
}
