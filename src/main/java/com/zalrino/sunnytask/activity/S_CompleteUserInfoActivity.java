/*
 * Binds a phone number to the signed-in user through an SMS code, shown either as a "complete
 * info" step or as "change phone" depending on the "tag" extra. getValidateNum checks the network
 * and number, sendMessege asks the server to text a code, and a background mThread counts 60
 * seconds down on the button. commit posts the code to VerifyAndBind, and when the server returns
 * Data it asks the user to confirm through ConfirmBind. Every network callback hands its outcome
 * to the Handler built in initHandler through a numeric msg.what, so that Handler must exist
 * before any button is pressed.
 */
package com.zalrino.sunnytask.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.king.syslearning.R;
import com.zalrino.sunnytask.config.Config;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.MyProgressDialog;
import com.zalrino.sunnytask.utils.NetWorkHelper;
import com.zalrino.sunnytask.utils.S_StringUtils;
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

import org.json.JSONException;
import org.json.JSONObject;

public class S_CompleteUserInfoActivity extends BaseActivity {

	private String relPhone;

	@ViewInject(R.id.edt_tel)
	EditText userTel;

	@ViewInject(R.id.validate_get)
	Button sendVerfi;

	@ViewInject(R.id.edt_validate)
	EditText validateNum;

	@ViewInject(R.id.btn_set_tel)
	Button commit;

	/**
	 * Set true when the server accepts a send-code request, cleared on any send failure and when
	 * the countdown ends.
	 */
	private boolean isSend;
	private Handler handler;
	private MyProgressDialog dialog;
	private mThread mt;
	private final String TAG = "ResetTelActivity";
	/**
	 * Written on the main thread by the Handler and read by mThread's loop, hence volatile; false
	 * stops the countdown.
	 */
	private volatile boolean istime = true;
	/**
	 * Seconds left on the resend countdown, decremented by mThread and reset to 60 by the Handler
	 * when it ends.
	 */
	private volatile int mtime = 60;
	private String tag;

	@ViewInject(R.id.title_tv)
	TextView tvtitle;
	/**
	 * Latest text of each input, captured in onTextChanged; both stay null until their field is
	 * first edited.
	 */
	private CharSequence telTemString;
	private CharSequence ValidaeTemString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initVariables() {

		// Picks the mode: "CompleteUserInfo", "reSetTel", or anything else, which keeps the
		// layout's default texts.
		tag = getIntent().getStringExtra("tag");
		// Creates the Handler that all request callbacks and the countdown thread post to.
		initHandler();
		SharedPreferencesUtil.initPreferences(getApplicationContext());

	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.s_activity_resettel);
		ViewUtils.inject(this);
		// Views are only usable after ViewUtils.inject, so the mode-specific title and button text
		// are set afterwards.
		if (tag != null && tag.equals("CompleteUserInfo")) {
			tvtitle.setText("完善信息");
			commit.setText("下一步");
		} else if (tag != null && tag.equals("reSetTel")) {
			tvtitle.setText("修改手机");
			commit.setText("确定");
		}

		userTel.addTextChangedListener(telTetxTextWatcher);
		validateNum.addTextChangedListener(ValiTetxTextWatcher);

		// Commit starts disabled; the text watchers or a successful send enable it.
		commit.setEnabled(false);
	}

	@Override
	protected void loadData() {

	}

	@OnClick(R.id.rl_back)
	private void back(View v) {
		// In the "CompleteUserInfo" flow, back goes to S_StringUtils.loginout instead of just
		// closing the screen.
		if (tag != null && tag.equals("CompleteUserInfo")) {

			S_StringUtils.loginout("ResetTelActivity", true, this, "");

		} else {
			finish();
		}
	}

	// 提交验证码
	@OnClick(R.id.btn_set_tel)
	private void commit(View v) {
		// Only codes shorter than 4 characters are rejected here; longer codes are sent as typed.
		if (validateNum.getText().toString().length() < 4) {
			Toast_Util.ToastTisString(getApplicationContext(), "请输入4位验证码");
		} else {
			// The progress dialog stays up until a Handler case or an error path calls
			// disMissDialog.
			Loading("");
			String verifyCode = validateNum.getText().toString();
			HttpUtils httpUtils = MyHttpUtils
					.getInstence(getApplicationContext());
			RequestParams params = new RequestParams();
			params.addBodyParameter("AppID", "YOUR_APP_ID");
			params.addBodyParameter("UserID", SharedPreferencesUtil.getUserID());
			params.addBodyParameter("VerifyCode", verifyCode);
			params.addBodyParameter("Phone", userTel.getText().toString()
					.trim());
			params.addBodyParameter("Token", SharedPreferencesUtil.getToken());
			// The host comes from the system property syslearning.host, with a fixed default when
			// it is unset.
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://" + System.getProperty("syslearning.host", "203.0.113.1") + ":5050/SunnyTask/Api/Account/VerifyAndBind",
					params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.e(TAG, "请求修改手机数据返回:" + responseInfo.result);
							try {
								JSONObject json = new JSONObject(
										responseInfo.result);
								// Three outcomes: Success with empty or null Data means bound
								// (message 5), Success with Data means a confirmation is needed,
								// and no Success means a server error (message 6).
								if (json.getBoolean("Success")) {

									if (json.isNull("Data")
											|| json.get("Data").equals("")) {
										Message msg = Message.obtain();
										msg.what = 5;
										msg.obj = userTel.getText().toString()
												.trim();
										handler.sendMessage(msg);
									} else {
										// Data holds the text shown in the confirmation dialog.
										disMissDialog();
										MyDialog(json.get("Data").toString());

									}

								}else{
									Message msg = Message.obtain();
									msg.what = 6;
									msg.obj = json.getString("Message");
									handler.sendMessage(msg);
								}

							} catch (JSONException e) {
								// An unparsable body or a missing "Success" key lands here and is
								// reported as a network failure.
								e.printStackTrace();
								disMissDialog();
								Toast_Util.ToastTisString(
										getApplicationContext(), "网络连接失败");
							}

						}

						private void MyDialog(String dataStr) {

							final AlertDialog dlg = new AlertDialog.Builder(
									S_CompleteUserInfoActivity.this).create();
							// show() runs before setContentView so the custom layout replaces the
							// AlertDialog's built-in content, which is only created on first show.
							dlg.show();
							Window window = dlg.getWindow();
							window.setContentView(R.layout.s_dialog_removebinding);

							TextView textView_tips = (TextView) window
									.findViewById(R.id.textView_tips);
							Button button_confirm = (Button) window
									.findViewById(R.id.button_confirm);
							Button button_cancel = (Button) window
									.findViewById(R.id.button_cancel);

							// With null Data the layout's own tip text stays.
							if (dataStr != null) {

								textView_tips.setText(dataStr);
							}

							button_confirm.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									// 调用确认绑定接口
									confirmBind();
									dlg.dismiss();

								}

								// Same user, phone and token as the verify call, but without the
								// code, sent to ConfirmBind.
								private void confirmBind() {
									Loading("");

									String userID = SharedPreferencesUtil
											.getUserID();

									HttpUtils httpUtils = MyHttpUtils
											.getInstence(getApplicationContext());
									RequestParams params = new RequestParams();
									params.addBodyParameter("AppID",
											"YOUR_APP_ID");
									params.addBodyParameter("UserID", userID);
									params.addBodyParameter("Phone", userTel
											.getText().toString().trim());
									params.addBodyParameter("Token",
											SharedPreferencesUtil.getToken());
									httpUtils
											.send(HttpRequest.HttpMethod.POST,
													"http://" + System.getProperty("syslearning.host", "203.0.113.1") + ":5050/SunnyTask/Api/Account/ConfirmBind", params,
													new RequestCallBack<String>() {

														@Override
														public void onSuccess(
																ResponseInfo<String> responseInfo) {

															Log.i("TAG",
																	"onSuccess: "
																			+ responseInfo.result.toString());
															try {
																analysisJson(responseInfo.result);
															} catch (JSONException e) {
																e.printStackTrace();
																disMissDialog();
																Toast_Util
																		.ToastString(
																				getApplicationContext(),
																				"连接网络失败");
															}

														}

														private void analysisJson(
																String result)
																throws JSONException {
															JSONObject jsonObject = new JSONObject(
																	result);
															// Success goes to message 7 carrying the server's
															// Data; failure goes to message 6, whose handler
															// closes the progress dialog.
															if (jsonObject
																	.getBoolean("Success")) {

																disMissDialog();
																Message msg = Message
																		.obtain();
																msg.what = 7;
																msg.obj = jsonObject
																		.get("Data");
																handler.sendMessage(msg);
															} else {
																Message msg = Message
																		.obtain();
																msg.what = 6;
																msg.obj = jsonObject
																		.get("Message");
																handler.sendMessage(msg);
															}

														}

														@Override
														public void onFailure(
																HttpException error,
																String msg) {

															disMissDialog();
															// Timeouts are recognised only by this exact message
															// string; every other failure gets the generic
															// toast.
															if (msg.equals("java.net.SocketTimeoutException")) {
																Toast_Util
																		.ToastString(
																				getApplicationContext(),
																				"网络连接超时，请重试");
															} else {
																Toast_Util
																		.ToastString(
																				getApplicationContext(),
																				"连接网络失败");
															}

														}
													});

								}
							});

							button_cancel.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									if (dlg != null) {
										dlg.dismiss();
									}

								}
							});

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							disMissDialog();
							// Same timeout test as in the confirm call, with this screen's shorter
							// toast texts.
							if (msg.equals("java.net.SocketTimeoutException")) {
								Toast_Util.ToastTisString(
										getApplicationContext(), "网络连接超时");
							} else {
								Toast_Util.ToastTisString(
										getApplicationContext(), "网络连接失败");
							}
						}
					});

		}
	}

	// 获取验证码
	@OnClick(R.id.validate_get)
	private void getValidateNum(View v) {

		String telNum = userTel.getText().toString().trim();
		// Without connectivity the number is not even validated.
		if (!NetWorkHelper.IsHaveInternet(S_CompleteUserInfoActivity.this)) {
			Toast_Util.ToastTisString(S_CompleteUserInfoActivity.this,
					"网络连接失败，请检查网络设置");
		} else {

			// validate() shows its own toast on rejection, so nothing is shown here.
			if (validate()) {

				sendMessege(telNum);

			}
		}

	}

	// 发送短信
	private void sendMessege(String telNum) {
		// Message 3 or a failure path closes this dialog.
		Loading("发送短信中...");
		RequestParams params = new RequestParams();
		params.addBodyParameter("AppID", "YOUR_APP_ID");
		params.addBodyParameter("UserID", SharedPreferencesUtil.getUserID());
		params.addBodyParameter("Phone", telNum);
		HttpUtils httpUtils = MyHttpUtils.getInstence(getApplicationContext());
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://" + System.getProperty("syslearning.host", "203.0.113.1") + ":5050/SunnyTask/Api/Account/SendVerifyCode",
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {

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
							isSend = false;
						}

					}

					private void analysisJson(String result)
							throws JSONException {
						JSONObject jsonObject = new JSONObject(result);
						// Success posts message 3, which starts the countdown; otherwise the
						// server's Message is shown directly.
						if (jsonObject.getBoolean("Success")) {

							isSend = true;
							handler.sendEmptyMessage(3);
						} else {
							isSend = false;
							disMissDialog();
							Toast_Util.ToastTisString(
									getApplicationContext(),
									jsonObject.get("Message").toString());
						}
					}

					@Override
					public void onLoading(long total, long current,
							boolean boo) {

					}

					// Transport failures close the dialog silently, with no toast.
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, "error==" + msg);
						disMissDialog();
						isSend = false;

					}

				});
	}

	// 判断手机号码是否合法
	private boolean validate() {

		// Returns true only for a number that passes Verificat.phoneFormat, has exactly 11
		// characters and starts with a prefix listed in Config.phone_nunber.
		boolean valid = false;

		String suername = userTel.getText().toString().trim();

		// The empty and blank cases also move focus back to the phone field; the format-failure
		// branch does not.
		if (suername.equals("") || suername.length() == 0) {
			property();
			Toast_Util.ToastTisString(getApplicationContext(), "请输入手机号码");
		} else {
			if (Verificat.phoneFormat(suername)) {
				if (suername.length() != 11) {
					property();
					Toast_Util.ToastTisString(getApplicationContext(),
							"非法手机号码");
				} else {
					// j counts mismatched prefixes. With 3 prefixes and no match: j goes 1→2→3,
					// and at the third mismatch j equals 3, so valid becomes false. Any match
					// breaks the loop with valid still true.
					int j = 1;
					valid = true;

					// 号段前缀全部不匹配时视为非法
					for (int i = 0; i < Config.phone_nunber.length; i++) {
						if (Config.phone_nunber[i]
								.equals(suername.substring(0, 3))) {
							break;
						} else {
							if (j == Config.phone_nunber.length) {
								property();
								Toast_Util.ToastTisString(
										getApplicationContext(), "非法手机号码");
								valid = false;
							} else {
								j++;
							}
						}
					}
				}

			} else {
				// Numbers that fail the format check get a length-specific message above 30
				// characters.
				if (suername.length() > 30) {
					Toast_Util.ToastTisString(getApplicationContext(), "输入手机号过长");
				} else {

					Toast_Util.ToastTisString(getApplicationContext(), "请输入正确的手机号码");
				}
			}
		}

		return valid;
	}

	/**
	 * Moves the cursor back to the phone field after a rejection.
	 */
	private void property() {
		userTel.setFocusable(true);
		userTel.requestFocus();
	}

	/**
	 * Each call creates a new dialog and overwrites the field, so disMissDialog closes only the
	 * most recent one.
	 */
	private void Loading(String message) {
		Log.e("ResetTelActivity", "======发送中。。。。============" + message);
		dialog = new MyProgressDialog(this, message);
		dialog.show();
		dialog.setCancelable(false);
	}

	private void disMissDialog() {

		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Message codes: 0 countdown tick, -1 countdown end, 3 code sent, 4 wrong code, 5 bound
	 * directly, 6 server message in obj, 7 confirmed bind with Data in obj.
	 */
	private void initHandler() {
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				// mtime is read here on the main thread, while mThread may already have
				// decremented it.
				case 0:

					sendVerfi.setText("重新发送" + mtime + "s");

					break;

				// Resets the send button and disables commit, so a fresh code must be requested
				// before submitting.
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

				// Send button disabled for the countdown; commit enabled even if the code field is
				// still empty.
				case 3:
					disMissDialog();

					sendVerfi.setEnabled(false);
					sendVerfi.setBackgroundResource(R.drawable.unvalidate);

					istime = true;
					mt = new mThread();
					mt.start();

					Toast_Util.ToastTisString(getApplicationContext(),
							"已发送验证码到手机，请查看");
					commit.setBackgroundResource(R.drawable.btn_blue);
					commit.setEnabled(true);
					break;

				case 4:
					disMissDialog();

					Toast_Util.ToastTisString(getApplicationContext(), "验证码错误");
					break;

				// Saves the verified phone locally before opening the main screen and closing this
				// one.
				case 5:
					disMissDialog();
					Toast_Util.ToastTisString(getApplicationContext(),
							"绑定手机成功");
					SharedPreferencesUtil.saveSecurityPhone(userTel.getText()
							.toString().trim());
					Intent intent2 = new Intent(getApplicationContext(),
							S_MainActivity.class);
					startActivity(intent2);
					finish();
					break;
				case 6:
					disMissDialog();
					Toast_Util.ToastTisString(getApplicationContext(), msg.obj
							.toString());
					break;

				// In "CompleteUserInfo" mode the server's Data text is toasted and the main screen
				// opened; "reSetTel" just closes. Any other tag only closes the dialog.
				case 7:
					disMissDialog();
					if (tag != null && tag.equals("CompleteUserInfo")) {

						Toast_Util.ToastTisString(getApplicationContext(),
								msg.obj.toString());
						SharedPreferencesUtil.saveSecurityPhone(userTel
								.getText().toString().trim());
						Intent intent = new Intent(
								S_CompleteUserInfoActivity.this,
								S_MainActivity.class);
						startActivity(intent);
						finish();

					} else if (tag != null && tag.equals("reSetTel")) {
						Toast_Util.ToastTisString(getApplicationContext(),
								"手机修改成功");
						SharedPreferencesUtil.saveSecurityPhone(userTel
								.getText().toString().trim());
						finish();
					}
					break;

				}
				// Returning false also lets the Handler's own handleMessage run after this
				// callback.
				return false;
			}

		});
	}

	/**
	 * Countdown worker: sends one tick per second while istime is true.
	 */
	class mThread extends Thread {
		@Override
		public void run() {
			super.run();

			// Starting at 60 it posts 60 ticks showing 60 down to 1; once mtime reaches 0 it posts
			// -1 and exits.
			while (istime) {
				if (mtime != 0) {
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);

					try {
						// Interruption is ignored, so a tick can come early but the count still
						// decrements.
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

	/**
	 * Both watchers apply the same rule, so editing either field re-evaluates the commit button.
	 */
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
			// Enabled only when both fields hold text, so commit stays disabled until each field
			// has been edited at least once.
			if (telTemString != null && ValidaeTemString != null
					&& telTemString.length() > 0
					&& ValidaeTemString.length() > 0) {
				commit.setBackgroundResource(R.drawable.btn_blue);
				commit.setEnabled(true);
			} else {
				commit.setBackgroundResource(R.drawable.btn_gray);
				commit.setEnabled(false);
			}

		}
	};

	/**
	 * Mirror of the phone watcher, recording the code field instead.
	 */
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
				commit.setBackgroundResource(R.drawable.btn_blue);
				commit.setEnabled(true);
			} else {
				commit.setBackgroundResource(R.drawable.btn_gray);
				commit.setEnabled(false);
			}

		}
	};
}
