/*
 * Shows a student task's preview page in a progress web view. onCreate reads the task id from the
 * "id" intent extra and posts it as StuTaskID to Config.GetStuPreview. When the JSON response's
 * Success field is the string "true", its Data field is loaded as a URL with JavaScript and zoom
 * enabled. Back steps through the web history before leaving the activity.
 */
package com.zalrino.sunnytask.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;

import com.king.syslearning.R;
import com.zalrino.sunnytask.callback.S_NetworkCallBack;
import com.zalrino.sunnytask.config.Config;
import com.zalrino.sunnytask.myview.S_ProgressWebView;
import com.zalrino.sunnytask.utils.S_MyLog;
import com.zalrino.sunnytask.utils.S_XUtilsNetwork;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预习界面
 */
public class S_PreparedActivity extends Activity {

	private S_ProgressWebView webView;
	/**
	 * Stays null when the extras lack "id", and the request is then still sent with a null value.
	 */
	private String StuTaskID;

	/** 预习界面 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s_prepared_activity);
		initView();
		
		getData();
	}

	private void initView() {
		webView = (S_ProgressWebView) findViewById(R.id.web);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("id")) {
			StuTaskID = bundle.getString("id");
		}
	}
	/**
	 * 预习界面
	 */
	private void getData() {
		// TreeMap keeps the request parameters in sorted key order.
		Map<String, Object> map = new TreeMap<String, Object>();
		map.put("StuTaskID", StuTaskID);
		S_MyLog.i("stutaskid========="+StuTaskID);
		S_XUtilsNetwork.doPostRequest(Config.GetStuPreview, map,
				new S_NetworkCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				S_MyLog.i("获取预习信息success========="+t);
				try {
					JSONObject json = new JSONObject(t);
					final String success = json.optString("Success");
					// Any other Success value, or a JSON parse error, leaves the web view empty;
					// failures are only logged.
					if ("true".equals(success)) {
						String Data = json.optString("Data");
						doThing(Data);
						S_MyLog.i("Data======"+Data);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(String error) {
				S_MyLog.i("获取预习fail========="+error);
			}
		});
		
	}
	
	private void doThing(String url) {
		WebSettings webSettings = webView.getSettings();
		// Wide viewport plus overview mode scales the page to fit the screen width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webView.requestFocusFromTouch();
		webView.loadUrl(url);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the previous web page while history exists; otherwise default handling
		// closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
