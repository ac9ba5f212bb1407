/*
 * Logs a student in by real name, password and a school picked on an earlier screen, whose name
 * and id arrive as intent extras read in onResume. The login button checks the network and
 * validate(), then login() posts the form and shows a progress dialog. The response goes to
 * getLoginGson, which relies on getresLogin to check "Success", parses "Data" into userInfo and
 * saves it to preferences. Results come back as messages to mHandler, which shows errors or opens
 * the next screen. The two text watchers share cached field texts to recolour the button.
 */
package com.zalrino.sunnytask.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.king.syslearning.R;
import com.zalrino.sunnytask.bean.UserBean;
import com.zalrino.sunnytask.utils.ExampleUtil;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.MyProgressDialog;
import com.zalrino.sunnytask.utils.NetWorkHelper;
import com.zalrino.sunnytask.utils.QuestionUtil;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 学生平板：用户真实账号登录
 */
public class S_LoginTruthActivityDetails extends BaseActivity {
	private EditText login_account_et;
	private EditText password_et;
	private TextView school_tv;
	private Button btn_login;
	private TextView mTitle;
	private LinearLayout back_iv;
	private String province;
	private String city;
	private String distract;
	private String school;
	private String schoolID;
	private MyProgressDialog dialog;
	private static final String TAG = "LoginTruthActivityDetails";
	private UserBean userInfo;

	/**
	 * Message codes: -1 shows an error toast, 1 and 2 finish the login and pick the next screen, 3
	 * only closes the progress dialog; the no-argument Handler binds to the looper of the thread
	 * that creates the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// The error text comes from the message bundle under "error", either the server's
			// "Message" or a generic failure string, and is passed through QuestionUtil.textHandle
			// before a centred toast.
			case -1:
				disMissDialog();
				// 登陆失败
				String error = msg.getData().getString("error");
				Toast toast = Toast.makeText(getApplicationContext(),
						QuestionUtil.textHandle(getApplicationContext(),error), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			// Sent by getLoginGson after userInfo is assigned, so userPerfert can read it here;
			// the alias is set from the class id held in preferences.
			case 1:
				ExampleUtil.setAlias(getApplicationContext(),
						SharedPreferencesUtil.getClassID());
				SharedPreferencesUtil.saveLoginType("trueNameLogin");
				Log.e("登录成功", "登录成功=");
				// A user with a security phone goes to the main screen, otherwise to the
				// completion screen with tag "CompleteUserInfo".
				if (userPerfert()) {
					// 跳转到首页
					startActivity(new Intent(S_LoginTruthActivityDetails.this,
							S_MainActivity.class)); 
				}else{
					Intent intent = new Intent(S_LoginTruthActivityDetails.this,
							S_CompleteUserInfoActivity.class);
					intent.putExtra("tag", "CompleteUserInfo");
					startActivity(intent);
				}
				// Finishing the activity keeps back navigation from returning to the login form
				// once the next screen is open.
				disMissDialog();
				finish();
				


				break;
			// Routes the same way as code 1 but without setting the alias, and also records the
			// "student_truename_login" analytics event; here the dialog is dismissed only on the
			// main-screen branch.
			case 2:
				SharedPreferencesUtil.saveLoginType("trueNameLogin");
				// 跳转到首页
				if (userPerfert()) {
					// 跳转到首页
					Intent intent = new Intent(getApplicationContext(),
							S_MainActivity.class);
					startActivity(intent);
					disMissDialog();
				}else{
					Intent intent = new Intent(S_LoginTruthActivityDetails.this,
							S_CompleteUserInfoActivity.class);
					intent.putExtra("tag", "CompleteUserInfo");
					startActivity(intent);
				}


				finish();
				MobclickAgent.onEvent(getApplicationContext(),
						"student_truename_login");
				break;
			// Sent from the request failure callback, which shows its own toast, so only the
			// dialog is closed here.
			case 3:
				disMissDialog();
				break;

			default:
				break;
			}

		}
		// True only when the security phone is neither null nor empty; for example "" gives false
		// and leads to the completion screen.
		private boolean userPerfert() {
			if (userInfo.getSecurityPhone()!=null&&!userInfo.getSecurityPhone().equals("")) {
				return true;
			}else{
				return false;
			}
		}
	};
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//不弹出输入法
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.s_activity_login_truth_details);

		mTitle = (TextView) findViewById(R.id.title_tv);
		mTitle.setText(getResources().getString(R.string.loging_truth_title));
		back_iv = (LinearLayout) findViewById(R.id.back_iv);
		back_iv.setVisibility(View.VISIBLE);

		login_account_et = (EditText) findViewById(R.id.et_account);
		password_et = (EditText) findViewById(R.id.et_password);
		password_et.addTextChangedListener(psdTextWatcher);
		login_account_et.addTextChangedListener(userTextWatcher);
		school_tv = (TextView) findViewById(R.id.login_d_school_tv);
		btn_login = (Button) findViewById(R.id.btn_login);

		findViewById(R.id.forget_psd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(S_LoginTruthActivityDetails.this, S_PwdForgetVerifyTelActivity.class);
				startActivity(intent);
			}
		});


		// A request is sent only when there is a network connection and validate() passes; without
		// a network only a toast is shown.
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("MainActivity", "try to login");

				if (NetWorkHelper.IsHaveInternet(getApplicationContext())) {
					if (validate()) {

						login(login_account_et.getText().toString(),
								password_et.getText().toString());

					}
				} else {
					Toast_Util.ToastString(getApplicationContext(),
							R.string.no_network);

				}

			}
		});
		// 点击返回，结束掉当前的activity
		back_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

	}

	@Override
	protected void initVariables() {

	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Extras are re-read on every resume; a missing key yields null, and the school label is
		// replaced only when the school name is non-empty.
		if (getIntent().getExtras() != null) {
			province = getIntent().getExtras().getString("p");
			city = getIntent().getExtras().getString("c");
			distract = getIntent().getExtras().getString("d");
			school = getIntent().getExtras().getString("s");
			if (school != null && !school.equals("")) {
				school_tv.setText(school);
			}
			schoolID = getIntent().getExtras().getString("id");
		}
	}

	/**
	 * 登录
	 * @param userName
	 * @param userPsd
	 */
	private void login(String userName, String userPsd) {
		Log.i("MainActivity", "login in start!");
		// The name and password sent are read from the fields again here; userPsd is only passed
		// on so getLoginGson can store it.
		String name = login_account_et.getText().toString();
		String password = password_et.getText().toString();
		Log.i("MainActivity", "获取了账号密码");
		// Shows the non-cancelable dialog before sending, so later results must close it through
		// disMissDialog or message 3.
		Loading();
		RequestParams params = new RequestParams();
		params.addBodyParameter("AppID", "YOUR_APP_ID");
		params.addBodyParameter("SchoolID", schoolID);
		params.addBodyParameter("TrueName", name);
		params.addBodyParameter("Password", password);
		Log.i("MainActivity", "获取请求体");
		HttpUtils http = MyHttpUtils.getInstence(getApplicationContext());
		Log.i("MainActivity", "获取HttpUtils对象");
		// The host comes from the "syslearning.host" system property when set, else the default,
		// always on port 5050; the body carries AppID, SchoolID, TrueName and Password.
		http.send(HttpRequest.HttpMethod.POST, "http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":5050/SunnyTask/Api/Account/LoginByTrueName",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						getLoginGson(responseInfo.result, userPsd);
					}

					@Override
					public void onFailure(HttpException e, String s) {
						Log.e(TAG, "onFailure:失败");
						// Closes the dialog first, then picks the toast text by the failure
						// string: the socket-timeout name gives a timeout message, anything else a
						// generic login failure.
						mHandler.sendEmptyMessage(3);
						if (s.equals("java.net.SocketTimeoutException")) {
							Toast_Util.ToastTisString(
									getApplicationContext(), "网络连接超时");
						} else {
							Toast_Util.ToastTisString(
									getApplicationContext(), "登录失败");
						}
					}
				});
	}

	/**
	 * Does nothing further when getresLogin returns false, because that method has already queued
	 * the -1 error message.
	 */
	public void getLoginGson(String result, String psd) {
		if (getresLogin(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				Gson gson = new Gson();
				userInfo = gson.fromJson(jsonObject.getString("Data"),
						UserBean.class);

				Log.e(TAG, "getUserRoles==" + userInfo.getUserRoles());
				// Message 1 is queued before the preferences are written, so the handler runs
				// later, after this method returns, with userInfo already set.
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
				// User data and the logged-in flag are stored only when a user id is present; the
				// book list is stored as JSON only when it has at least one entry.
				if (userInfo.getUserID() != null) {
					SharedPreferencesUtil.saveUserDataToPreferences(userInfo
							.getMOD_ED(), userInfo.getClassID(), userInfo
							.getMOD_EDName(), userInfo.getGradeID(), userInfo
							.getGradeName(), userInfo.getBookReelID(), userInfo
							.getTelPhone(), userInfo.getUserID(), userInfo
							.getUserName(), psd, userInfo.getUserRoles(),
							userInfo.getTrueName(), userInfo.getAvatarUrl(),
							userInfo.getSchoolID(), userInfo.getStage(),
							userInfo.getEditionID(), userInfo.getAward(),

							userInfo.getSecurityPhone(), userInfo.getSource(),
							userInfo.getLastLoginDate(), userInfo.getToken());
					SharedPreferencesUtil.saveIsOutLogin(true);
					if (userInfo.getBookList() != null && userInfo.getBookList().size() > 0) {
						SharedPreferencesUtil.saveBookList(gson.toJson(userInfo.getBookList()));
					}
				}

			} catch (Exception e) {
				// Any parse error, such as a missing "Data" field thrown before message 1 is
				// queued, ends in a -1 message with the generic failure text.
				Log.e(TAG, "ssssssssssssssssssss=" + e);
				Message msg = new Message();
				msg.what = -1;
				msg.getData().putString("error", "登录失败");
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 用户真实信息登录--
	 * @param result
	 * @return
	 */
	private boolean getresLogin(String result) {
		// Returns true only when the response's "Success" is true; for
		// {"Success":false,"Message":"x"} it returns false and queues a -1 toast with "x", and
		// unparsable JSON closes the dialog and queues the generic error.
		boolean flag = false;
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getBoolean("Success")) {
				flag = true;
			} else {
				Message msg = new Message();
				msg.what = -1;
				msg.getData().putString("error",
						jsonObject.getString("Message").toString());
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			disMissDialog();

			Message msg = new Message();
			msg.what = -1;
			msg.getData().putString("error", "登录失败");
			mHandler.sendMessage(msg);
		}
		return flag;
	}

	/**
	 * 登录验证--是否输入了姓名或者密码
	 * @return
	 */
	private Boolean validate() {
		// Checks run in order and stop at the first failure, which focuses that field and shows
		// one toast; a password under 6 characters fails, so "12345" is rejected and "123456"
		// passes.
		Boolean flag = true;
		String login_account = login_account_et.getText().toString();
		String password = password_et.getText().toString();

		if (login_account.equals("") || login_account.length() == 0) {
			login_account_et.setFocusable(true);
			login_account_et.requestFocus();
			Toast_Util.ToastString(getApplicationContext(),
					R.string.login_truth_input_username);
			flag = false;
		} else {
			if (password.equals("") || password.length() == 0) {
				password_et.setFocusable(true);
				password_et.requestFocus();
				Toast_Util.ToastString(getApplicationContext(),
						R.string.input_password);
				flag = false;
			} else {
				if (password.length() < 6) {
					password_et.setFocusable(true);
					password_et.requestFocus();
					Toast_Util.ToastString(getApplicationContext(),
							R.string.password_length);
					flag = false;

				}
			}
		}
		return flag;
	}

	/**
	 * 显示dialog框
	 */
	private void Loading() {
		// A dialog is created only when none exists, so repeated taps do not stack dialogs; it
		// cannot be cancelled, leaving closing to the result handling.
		if (dialog == null) {
			dialog = new MyProgressDialog(this, "登录中...");
			dialog.show();
			dialog.setCancelable(false);
		}
	}

	/**
	 * dismiss掉正在显示的dialog框
	 */
	private void disMissDialog() {
		// Clearing the reference lets the next Loading call create a new dialog; calling this when
		// nothing is showing does nothing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}

	}

	// 密码
	private CharSequence psdEditTemString;
	/**
	 * onTextChanged caches the password text and afterTextChanged turns the button blue only when
	 * both cached texts are non-empty; a field never edited keeps a null cache, so the button
	 * stays gray, though it stays clickable and validate() does the real check.
	 */
	TextWatcher psdTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			psdEditTemString = s;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (psdEditTemString != null && nameEditTemString != null
					&& psdEditTemString.length() > 0
					&& nameEditTemString.length() > 0) {
				btn_login.setBackgroundResource(R.drawable.btn_blue);
			} else {
				btn_login.setBackgroundResource(R.drawable.btn_gray);
			}
		}
	};
	// 姓名
	private CharSequence nameEditTemString;
	/**
	 * Mirrors the password watcher for the name field, sharing the same two cached values so
	 * either edit recolours the button consistently.
	 */
	TextWatcher userTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			nameEditTemString = s;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (psdEditTemString != null && nameEditTemString != null
					&& psdEditTemString.length() > 0
					&& nameEditTemString.length() > 0) {
				btn_login.setBackgroundResource(R.drawable.btn_blue);
			} else {
				btn_login.setBackgroundResource(R.drawable.btn_gray);
			}
		}
	};


}
