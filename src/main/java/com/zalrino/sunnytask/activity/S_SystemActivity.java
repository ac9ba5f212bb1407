/*
 * Runs the settings screen, which offers two actions: clearing the cache and logging out. Both are
 * confirmed through the custom dialog built by MyDialog, whose tag picks the action. Logout needs
 * a network connection and is handed to S_StringUtils.loginout. Cache clearing runs on a worker
 * thread that deletes the user's FollowProcess records, releases the media player singleton and
 * deletes the app's root directory, then reports back through the handler. The handler dismisses
 * the progress dialog, shows a toast and, on logout success, opens S_LoginActivity.
 */
package com.zalrino.sunnytask.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.king.reading.dao.FollowProcess;
import com.king.syslearning.R;
import com.zalrino.sunnytask.utils.FileUtils;
import com.zalrino.sunnytask.utils.MediaPlayerUtil;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.MyProgressDialog;
import com.zalrino.sunnytask.utils.NetWorkHelper;
import com.zalrino.sunnytask.utils.S_StringUtils;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统设置
 */
public class S_SystemActivity extends BaseActivity {

	@ViewInject(R.id.clear_session)
	LinearLayout clearLL;
	@ViewInject(R.id.exti)
	LinearLayout extiLL;
	private MyProgressDialog dialog;
	private Handler handler;
	/**
	 * Posted by analysisJson when a logout reply reports success.
	 */
	private static final int EXTI_SUCCESS = 1;
	private final String TAG ="SystemActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initVariables() {
		// The handler must exist before either action can post results to it.
		initHandler();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.s_activity_system);
		((TextView) findViewById(R.id.title_tv)).setText("系统设置");
		ViewUtils.inject(this);
		//初始化sp
		SharedPreferencesUtil.initPreferences(getApplicationContext());
	}

	@Override
	protected void loadData() {

	}

	/**
	 * 控件点击事件
	 */

	@OnClick(R.id.clear_session)
	private void clear(View v) {
		// The tag "center" reaches the clear-cache branch, because MyDialog treats any tag other
		// than "loginout" as a cache clear.
		MyDialog("center", "您确定要清除缓存吗?");
	}

	@OnClick(R.id.exti)
	private void exti(View v) {
		// Only logout is gated on the network; clearing the cache works offline.
		if (!NetWorkHelper.IsHaveInternet(getApplicationContext())) {
			Toast_Util.ToastString(getApplicationContext(), "请连接网络");
		} else {
			MyDialog("loginout", "你确定退出当前账号登录？");
		}
	}

	/**
	 * A successful reply is forwarded to the handler; an unsuccessful one shows the server's
	 * "Message" as a toast.
	 */
	private void analysisJson(String result) throws JSONException {
		Gson gson = new Gson();
		JSONObject jsonObject = new JSONObject(result);
		Boolean isSuccess = jsonObject.getBoolean("Success");
		if (isSuccess) {// 注销成功
			handler.sendEmptyMessage(EXTI_SUCCESS);
		} else {// 注销失败
			String messge = jsonObject.getString("Message");
			Toast_Util.ToastString(getApplicationContext(), messge);
		}
	}

	@OnClick(R.id.title_back)
	private void back(View v) {
		finish();
	}

	private void initHandler() {
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				// Dismisses the dialog, then starts the login screen with the "outlog" extra and
				// closes this screen.
				case EXTI_SUCCESS:
					disMissDialog();
					Toast_Util.ToastString(getApplicationContext(), "注销成功");
					Intent intent = new Intent(S_SystemActivity.this,S_LoginActivity.class);
					intent.putExtra("outlog", "outlog");
					startActivity(intent);
					finish();
					break;
					
				// Posted by center when FileUtils.deleteDir returns true.
				case 17895703:// 清除缓存成功
					disMissDialog();
					Toast_Util.ToastString(getApplicationContext(), "清除缓存成功");
					break;
					
				// Posted by center when deleteDir returns false, and reported as nothing left to
				// clear.
				case 17895704:// 没有可清除的缓存
					disMissDialog();
					Toast_Util.ToastString(getApplicationContext(), "已经没有缓存了！");
					break;
				// This shows a retry toast and, unlike the other cases, leaves the progress dialog
				// untouched.
				case 17895731:
					Toast_Util.ToastTisString(getApplicationContext(), "网络状态不好，请重试");  
					break;
				default:
					break;
				}
				return false;
			}

		});
	}
	/**
	 * 自定义Dialog
	 * 
	 * @param tag
	 *            标识
	 * @param prompt_content
	 *            提示文本内容
	 */
	public void MyDialog(final String tag, String prompt_content) {
		// The dialog is shown before its window content is set, so the custom layout below
		// replaces the default alert content.
		final AlertDialog dlg = new AlertDialog.Builder(this,
				R.style.CustomDialog).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面
		window.setContentView(R.layout.s_dialog_removebinding);
		TextView textView_tips = (TextView) window
				.findViewById(R.id.textView_tips);
		Button button_confirm = (Button) window
				.findViewById(R.id.button_confirm);
		Button button_cancel = (Button) window.findViewById(R.id.button_cancel);
		// A null prompt keeps whatever text the layout defines.
		if (prompt_content != null) {
			textView_tips.setText(prompt_content);
		}
		// 确认按钮: 退出登录或清除缓存
		button_confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the exact tag "loginout" logs out; every other tag clears the cache.
				if (tag.equals("loginout")) {
					S_StringUtils.loginout("SystemActivity", true,
							S_SystemActivity.this, "正在退出登录");
				} else {
					center();// 清除缓存
				}
				// The confirmation dialog closes after the chosen action has started; cache
				// clearing continues on its own thread.
				dlg.dismiss();
			}
			// Posts the user ID to the logout endpoint; a successful reply is passed to
			// analysisJson.
			private void sendExtiLogin() {
				Loading("");
				String userID = SharedPreferencesUtil.getUserID();
				HttpUtils httpUtils = MyHttpUtils
						.getInstence(getApplicationContext());
				RequestParams params = new RequestParams();
				params.addBodyParameter("UserID", userID);
				String URL = "http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":5050/SunnyTask/Api/Account/Logout";
				httpUtils.send(HttpRequest.HttpMethod.POST, URL, params,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								Log.i("TAG", "onSuccess: "
										+ responseInfo.result.toString());
								try {
									analysisJson(responseInfo.result.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								disMissDialog();
								if (msg.equals("java.net.SocketTimeoutException")) {
									Toast_Util.ToastString(
											getApplicationContext(),
											"网络连接超时，请重试");
								} else {
									Toast_Util.ToastString(
											getApplicationContext(), "连接网络失败");
								}
							}
						});
			}
		});
		// 关闭alert对话框架
		button_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (dlg != null) {
					dlg.dismiss();
				}
			}
		});
	}

	/**
	 * 清除缓存
	 */
	private void center() {
		Loading("");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This work runs off the UI thread because it does database and file deletion;
				// results return through handler messages.
				FollowProcess dao = new FollowProcess(S_SystemActivity.this);
				String accountId = SharedPreferencesUtil.getUserID();
				dao.delete(accountId);
				MediaPlayerUtil.getInstance().release();
				// After release, the singleton field is cleared as well.
				MediaPlayerUtil.INSTANCE = null;
				File f = new File(FileUtils.getSunnyTaskRootFile());
				boolean isSuccess = FileUtils.deleteDir(f);
				// deleteDir's result alone selects the message: true for cleared, false for no
				// cache.
				if (isSuccess) {
					handler.sendEmptyMessage(17895703);
				} else {
					handler.sendEmptyMessage(17895704);
				}

			}
		}).start();
	}
	/**
	 * Logs the content, then shows a new non-cancellable progress dialog stored in the dialog
	 * field.
	 */
	private void Loading(String content) {
		Log.e(TAG, "======发送中。。。。============" + content);
		dialog = new MyProgressDialog(this, content);
		dialog.show();
		dialog.setCancelable(false);
	}
	/**
	 * 取消加载进度框
	 */
	private void disMissDialog() {
		// The guard lets every handler branch call this even when no dialog is showing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
