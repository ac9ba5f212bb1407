/*
 * Base for activities. onCreate sets a translucent status bar and no title, initializes shared
 * preferences and adds the activity to the application's activities list, then calls initVariables
 * and initViews in that order. loadData runs on every resume before the superclass resume, not
 * only at first launch. Pause and resume are reported to the Umeng analytics agent. The back key
 * clears the shared Session and finishes the activity.
 */
package com.zalrino.sunnytask.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.zalrino.sunnytask.application.S_MyApplication;
import com.zalrino.sunnytask.utils.Session;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity  extends Activity {

	private final String TAG = BaseActivity.class.getSimpleName(); // 得到当前类名

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 透明状态栏
		// requestWindowFeature must come before any setContentView, so it runs here before
		// subclasses build their views in initViews.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉Activity上面的标题栏
		SharedPreferencesUtil.initPreferences(this);
		S_MyApplication application = (S_MyApplication) getApplication();

		application.activities.add(this);
		initVariables();
		initViews(savedInstanceState);
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);

	}

	@Override
	protected void onResume() {
		loadData();
		super.onResume();
		
		//友盟统计
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled on key down and returns true, so the default back handling never runs
		// and finish comes only after the session is cleared.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			
			Session ss = Session.getSession();
			ss.cleanUpSession();
			
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected abstract void initVariables();

	protected abstract void initViews(Bundle savedInstanceState);

	protected abstract void loadData();

	private void startLogService() {
		Intent intent = new Intent("android.intent.action.log");
		intent.setPackage(getPackageName());
		startService(intent);
	}

	private void stopLogService() {
		
		Intent intent = new Intent("android.intent.action.log");
		intent.setPackage(getPackageName());
		stopService(intent);
	}

}
