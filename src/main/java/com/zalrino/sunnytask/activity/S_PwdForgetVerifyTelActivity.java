/*
 * Runs the phone check step of password recovery: the user enters a phone number, asks for an SMS
 * code, then submits the code to identify the account. getValidateNum checks the number locally
 * before sendMessege posts it to SendVerifyCode. commit posts the code and phone to
 * VerifyAndGetUser. Network callbacks and the countdown thread never touch widgets directly: they
 * post codes 0, -1, 3, 4 and 5 to the Handler built in initHandler, which updates the buttons,
 * shows toasts and opens the next screen. isSend, istime and mtime are shared by the callbacks,
 * the countdown thread and the Handler.
 */
package com.zalrino.sunnytask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.king.syslearning.R;
import com.zalrino.sunnytask.bean.UserBean;
import com.zalrino.sunnytask.config.Config;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.MyProgressDialog;
import com.zalrino.sunnytask.utils.NetWorkHelper;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytask.utils.Verificat;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码时验证手机号的activity
 * 
 */
public class S_PwdForgetVerifyTelActivity extends BaseActivity {
	private final String TAG = "ResetTelActivity";
	@ViewInject(R.id.edt_tel)
	EditText userTel;
	@ViewInject(R.id.edt_validate)
	EditText validateNum;
	private MyProgressDialog dialog;
	private Handler handler;
	private String relPhone;
	/**
	 * Set true only when SendVerifyCode reports success. It is cleared when a send fails or the
	 * countdown runs out, and commit refuses to submit while it is false.
	 */
	private boolean isSend;
	@ViewInject(R.id.validate_get)
	Button sendVerfi;
	@ViewInject(R.id.btn_set_tel)
	Button commit;
	/**
	 * Volatile because mThread reads it in its loop while the Handler on the main thread writes
	 * it.
	 */
	private volatile boolean istime = true;
	/**
	 * Seconds left before a new code may be requested. mThread decrements it, and it is reset to
	 * 60 when the countdown ends.
	 */
	private int mtime = 60;
	private mThread mt;
	@ViewInject(R.id.title_tv)
	TextView tvtitle;
	/**
	 * Only the value "reSetTel" has an effect, and it changes just the submit button's label.
	 */
	private String tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initVariables() {
		// Runs before the views exist, so the Handler is ready before any click can start a
		// request that posts to it.
		initHandler();
		SharedPreferencesUtil.initPreferences(getApplicationContext());
		tag = getIntent().getStringExtra("tag");

	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.s_activity_resettel);
		TextView tvPname = (TextView) findViewById(R.id.title_tv);
		tvPname.setText("找回密码");
		// Must run after setContentView: until then the @ViewInject fields are null, and the next
		// lines would fail on userTel, validateNum and commit.
		ViewUtils.inject(this);
		userTel.addTextChangedListener(telTetxTextWatcher);
		validateNum.addTextChangedListener(ValiTetxTextWatcher);
		// Starts disabled; the two TextWatchers enable it once both fields hold text.
		commit.setEnabled(false);

		if (tag != null && tag.equals("reSetTel")) { // 重置手机号
			commit.setText("确定");
		} else { // 忘记密码
			commit.setText("下一步");
		}

	}

	@Override
	protected void loadData() {

	}

	// 返回
	@OnClick({ R.id.back_to })
	private void back(View v) {
		// Does the same as the back key in onKeyDown: it returns to login with the "outlog" extra
		// and closes this screen.
		Intent intent = new Intent(getApplicationContext(),
				S_LoginActivity.class);
		intent.putExtra("outlog", "outlog");
		startActivity(intent);
		finish();
	}

	@OnClick({ R.id.btn_set_tel })
	private void commit(View v) {
		// Only a minimum length is checked. For example, "123" is rejected here, while a code of
		// five or more characters goes to the server unchanged.
		if (validateNum.getText().toString().length() < 4) {
			Toast_Util.ToastTisString(getApplicationContext(), "请输入4位验证码");
		} else {
			// Requires a successful send since the last countdown expiry, because the -1 message
			// clears isSend.
			if (!isSend) {
				Toast_Util.ToastTisString(getApplicationContext(),
						"请点击发送验证码重新发送");
			} else {
				Loading("");
				String verifyCode = validateNum.getText().toString();
				// 设置提交接口信息
				HttpUtils httpUtils = MyHttpUtils
						.getInstence(getApplicationContext());
				RequestParams params = new RequestParams();
				params.addBodyParameter("AppID", "YOUR_APP_ID");
				params.addBodyParameter("VerifyCode", verifyCode);
				params.addBodyParameter("Phone", userTel.getText().toString().trim());
				// On success with Success true, the parsed UserBean goes to the Handler as code 5.
				// With Success false, the server's Message text goes as code 4. A JSON parse error
				// only closes the dialog, with no toast.
				httpUtils.send(HttpRequest.HttpMethod.POST,
						"http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":5050/SunnyTask/Api/Account/VerifyAndGetUser", params,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								Log.e(TAG, "请求数据返回:" + responseInfo.result);
								try {
									JSONObject json = new JSONObject(
											responseInfo.result);
									boolean success = json
											.getBoolean("Success");
									if (success) {
										Gson gson = new Gson();
										UserBean userInfo = gson.fromJson(
												json.get("Data").toString(),
												UserBean.class);
										Message msg = Message.obtain();
										msg.what = 5;
										msg.obj = userInfo;
										handler.sendMessage(msg);
									} else {
										Message msg = Message.obtain();
										msg.what = 4;
										// getString throws if "Message" is absent. That lands in
										// the catch below, which closes the dialog without showing
										// any text.
										msg.obj = json.getString("Message");
										handler.sendMessage(msg);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									disMissDialog();
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								disMissDialog();
								// A timeout is detected by comparing the failure text with the
								// exception's class name; any other text gets the generic failure
								// toast.
								if (msg.equals("java.net.SocketTimeoutException")) {
									Toast_Util
											.ToastTisString(
													getApplicationContext(),
													"网络连接超时");
								} else {
									Toast_Util.ToastTisString(
											getApplicationContext(),
											"网络连接失败");
								}
							}
						});
			}
		}
	}

	@OnClick({ R.id.validate_get })
	private void getValidateNum(View v) {
		String telNum = userTel.getText().toString().trim();
		// Connectivity is checked before the number, so an offline user sees the network message
		// even if the number is also invalid.
		if (!NetWorkHelper.IsHaveInternet(this)) {
			Toast_Util.ToastTisString(S_PwdForgetVerifyTelActivity.this,"网络连接失败，请检查网络设置");
		} else {
			if (validate()) {
				sendMessege(telNum);
			}
		}
	}

	/**
	 * 短信发送
	 * 
	 * @param telNum
	 */
	private void sendMessege(String telNum) {
		// The dialog stays up until the Handler receives code 3 or 4, or until a parse error or
		// network failure closes it.
		Loading("发送短信中...");
		RequestParams params = new RequestParams();
		params.addBodyParameter("AppID", "YOUR_APP_ID");
		params.addBodyParameter("Phone", telNum);
		HttpUtils httpUtils = MyHttpUtils.getInstence(getApplicationContext());
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":5050/SunnyTask/Api/Account/SendVerifyCode", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, "aaaaaaaaaaaaaaaa==" + responseInfo.result);
						String result = responseInfo.result;
						Log.e(TAG, "result==" + result);
						try {
							analysisJson(result);
						} catch (JSONException e) {
							e.printStackTrace();
							disMissDialog();
						}
					}

					private void analysisJson(String result)
							throws JSONException {
						JSONObject json = new JSONObject(result);
						boolean success = json.getBoolean("Success");
						if (success) {
							isSend = true;
							// Code 3 starts the countdown and enables the submit button.
							handler.sendEmptyMessage(3);
						} else {
							Message msg = Message.obtain();
							msg.what = 4;
							// optString supplies a default text when the server sends no Message,
							// so code 4 always carries a non-null string.
							msg.obj = json.optString("Message", "发送验证码失败");
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, "error==" + msg);
						// A network failure here only closes the dialog and clears isSend; no
						// toast is shown.
						disMissDialog();
						isSend = false;
					}
				});
	}

	/**
	 * 验证手机号
	 */
	private boolean validate() {
		// Checks run in this order: empty input, then Verificat.phoneFormat, then exactly 11
		// characters, then the first three characters against Config.phone_nunber. Only the empty,
		// length and prefix failures move focus back to the phone field.
		String suername = userTel.getText().toString().trim();
		if (suername.equals("") || suername.length() == 0) {
			property();
			Toast_Util.ToastTisString(getApplicationContext(), "请输入手机号码");
			return false;
		} else {
			if (Verificat.phoneFormat(suername)) {
				// 如果不是11位数
				if (suername.length() != 11) {
					property();
					Toast_Util.ToastTisString(getApplicationContext(),
							"非法手机号码");
					return false;
				} else {
					// 前三位须是Config.phone_nunber中的号段
					int j = 1;
					for (int i = 0; i < Config.phone_nunber.length; i++) {
						if (!Config.phone_nunber[i].equals(suername.substring(
								0, 3))) {
							if (j == Config.phone_nunber.length) {
								property();
								Toast_Util.ToastTisString(
										getApplicationContext(), "非法手机号码");
								return false;
							}
							j++;
						} else {
							break;
						}
					}
				}
				return true;
			} else {
				// Input that fails the format check gets a separate message when it is longer than
				// 30 characters.
				if (suername.length() > 30) {
					Toast_Util.ToastTisString(getApplicationContext(),
							"输入手机号过长");
					return false;
				} else {
					Toast_Util.ToastTisString(getApplicationContext(),
							"请输入正确的手机号码");
					return false;
				}
			}
		}
	}

	/**
	 * 重新获取焦点
	 */
	private void property() {
		userTel.setFocusable(true);
		userTel.requestFocus();
	}

	/**
	 * 加载提示框
	 * 
	 * @param message
	 *            进度条提示信息
	 */
	private void Loading(String message) {
		Log.e("ResetTelActivity", "======发送中。。。。============" + message);
		// Each call creates a new dialog and replaces the field, so disMissDialog closes only the
		// most recent one.
		dialog = new MyProgressDialog(this, message);
		dialog.show();
		dialog.setCancelable(false);
	}

	/**
	 * 关闭加载提示框
	 */
	private void disMissDialog() {
		// Guards the case where a callback ends before any dialog has been created.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private void initHandler() {
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {
				switch (message.what) {
				// Tick from mThread, showing the remaining seconds on the send button.
				case 0:
					sendVerfi.setText("重新发送" + mtime + "s");
					break;
				// Countdown finished. A new code must be requested, because isSend is cleared and
				// submit is disabled again.
				case -1:
					isSend = false;
					sendVerfi.setEnabled(true);
					sendVerfi.setBackgroundResource(R.drawable.validate);
					sendVerfi.setText("获取验证码");
					commit.setBackgroundResource(R.drawable.btn_gray);
					commit.setEnabled(false);
					istime = false;
					mtime = 60;
					break;
				case 3:
					disMissDialog();
					sendVerfi.setEnabled(false);
					sendVerfi.setBackgroundResource(R.drawable.unvalidate);
					istime = true;
					// Each successful send starts a new mThread. istime is set to true first so
					// that its loop runs.
					mt = new mThread();
					mt.start();
					Toast_Util.ToastTisString(getApplicationContext(),
							"已发送验证码到手机，请查看");
					commit.setBackgroundResource(R.drawable.btn_blue);
					commit.setEnabled(true);
					break;
				case 4:
					disMissDialog();
					Toast_Util.ToastTisString(getApplicationContext(), message.obj.toString());
					break;
				case 5:
					disMissDialog();
					UserBean userInfoBean = (UserBean) message.obj;
					// UserCount is compared as a string: "1" goes to the reset screen, "0" gets an
					// error toast, and any other value goes to the screen that lists the bound
					// user names.
					if (userInfoBean.getUserCount().equals("1")) {
						// 一个用户拥有此手机号
						Intent intent = new Intent(
								S_PwdForgetVerifyTelActivity.this,
								S_ForgetPsdForResetPsd.class);
						intent.putExtra("tag", "VerifyTelphone");
						intent.putExtra("userName", userInfoBean.getUserName());
						intent.putExtra("userId", userInfoBean.getUserID());
						intent.putExtra("phone", userTel.getText().toString().trim());
						startActivity(intent);
						finish();
						MobclickAgent.onEvent(getApplicationContext(), "student_sole_findpassword");
					} else if (userInfoBean.getUserCount().equals("0")) {
						// 此手机号码没有被绑定过
						Toast_Util.ToastTisString(getApplicationContext(),
								"此手机号没有被绑定过，请输入正确的手机号!");
					} else {
						// 根据手机号找到绑定的用户名并加以选择
						Intent intent = new Intent(
								S_PwdForgetVerifyTelActivity.this,
								S_ForgetPsdByUserActivity.class);
						intent.putExtra("userName", userInfoBean.getUserName());
						intent.putExtra("phone", userTel.getText().toString().trim());
						startActivity(intent);
						finish();
						MobclickAgent.onEvent(getApplicationContext(), "student_nosole_findpassword");
					}
				default:
					break;
				}
				// Returning false lets Handler.handleMessage run after this callback.
				return false;
			}
		});
	}

	/**
	 * Holds the last phone text seen by its watcher. Both watchers read this and ValidaeTemString,
	 * so editing either field re-evaluates the same rule: submit is enabled only when both are
	 * non-empty.
	 */
	private CharSequence telTemString;

	TextWatcher telTetxTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			telTemString = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (telTemString != null && ValidaeTemString != null
					&& telTemString.length() > 0
					&& ValidaeTemString.length() > 0) {
				S_PwdForgetVerifyTelActivity.this.commit.setBackgroundResource(R.drawable.btn_blue);
				S_PwdForgetVerifyTelActivity.this.commit.setEnabled(true);
			} else {
				S_PwdForgetVerifyTelActivity.this.commit.setBackgroundResource(R.drawable.btn_gray);
				S_PwdForgetVerifyTelActivity.this.commit.setEnabled(false);
			}
		}
	};
	private CharSequence ValidaeTemString;

	TextWatcher ValiTetxTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			ValidaeTemString = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (telTemString != null && ValidaeTemString != null
					&& telTemString.length() > 0
					&& ValidaeTemString.length() > 0) {
				S_PwdForgetVerifyTelActivity.this.commit.setBackgroundResource(R.drawable.btn_blue);
				S_PwdForgetVerifyTelActivity.this.commit.setEnabled(true);
			} else {
				S_PwdForgetVerifyTelActivity.this.commit.setBackgroundResource(R.drawable.btn_gray);
				S_PwdForgetVerifyTelActivity.this.commit.setEnabled(false);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Overrides the system back key so it leads to the login screen rather than the previous
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent(getApplicationContext(),
					S_LoginActivity.class);
			intent.putExtra("outlog", "outlog");
			startActivity(intent);
			finish();

			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Counts down once per second. Starting from 60, it posts code 0 before each sleep and
	 * decrement, so the label steps from about 60 down to 1. Once mtime reaches 0 it posts -1 and
	 * exits.
	 */
	class mThread extends Thread {
		@Override
		public void run() {
			super.run();

			while (istime) {
				if (mtime != 0) {
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
					try {
						// An interrupted sleep is ignored, and the decrement still happens, so
						// that tick ends early.
						sleep(1000);
					} catch (Exception e) {

					}
					mtime--;
				} else {
					Message msg = new Message();
					msg.what = -1;
					handler.sendMessage(msg);
					break;
				}
			}

		}

	}
}
