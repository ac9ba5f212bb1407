/*
 * A form that asks for school and class and, when the intent's type_code is 1, also a phone number
 * and an SMS code. Text watchers keep the format flags current and enable OK only when every shown
 * field is valid. Focus loss shows hints while the screen is resumed. Getting a code takes two
 * chained requests: tapping tv_timer sends CheckPhone to checkHandler, and on success it sends
 * AppRegisterMessage to verCodeHandler. That handler starts a 60-second countdown and saves
 * lastTime, so onCreate can resume the countdown later. OK sends SetUserInfo or SetUserInfoByCode,
 * and commitHandler saves the values and chooses the next screen. All keys are blocked.
 */
package com.king.reading.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.king.percent.support.PercentLinearLayout;
import com.king.reading.util.Configure;
import com.king.reading.util.HttpPostThread;
import com.king.reading.util.MyCountDownTimer;
import com.king.reading.util.Utils;
import com.king.syslearning.R;

import org.json.JSONObject;

/**
 * 描述: 完善个人信息
 */ 
public class CompletePersonalInfoActivity extends BaseActivity implements
View.OnFocusChangeListener, View.OnClickListener, DialogInterface.OnClickListener{
	/**
	 * isResume gates the focus hints. isCounting stays true while a countdown runs and keeps
	 * watcher_phone from re-enabling tv_timer. The two format flags are written only by their
	 * watchers.
	 */
	private boolean isResume, isFromReg, isCounting, isRight_Format_phone,
			isRight_Format_code;
	private MyCountDownTimer timer;
	private PercentLinearLayout parent_class, parent_phone, parent_code;
	private EditText et_school, et_class, et_phone, et_code;
	private TextView tv_timer;
	private Button btn_ok;
	/**
	 * Taken from the intent. It is sent as UserName when arriving from registration and handed
	 * back to LoginActivity after the success dialog.
	 */
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_personalinfo);

		parent_class = (PercentLinearLayout) findViewById(R.id.parent_class);
		parent_phone = (PercentLinearLayout) findViewById(R.id.parent_phone);
		parent_code = (PercentLinearLayout) findViewById(R.id.parent_code);
		et_school = (EditText) findViewById(R.id.et_school);
		et_class = (EditText) findViewById(R.id.et_class);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_verifyCode);
		tv_timer = (TextView) findViewById(R.id.tv_timer);
		btn_ok = (Button) findViewById(R.id.btn_ok);

		username = getIntent().getStringExtra("username");
		isFromReg = getIntent().getBooleanExtra("isFromReg", false);
		// A missing extra gives 0, so only the value 1 shows the phone and code rows and switches
		// the class row background.
		int type_code = getIntent().getIntExtra("type_code", 0);
		if (type_code == 1) {
			parent_class.setBackgroundResource(R.drawable.bg_tv_login_middle);
			parent_phone.setVisibility(View.VISIBLE);
			parent_code.setVisibility(View.VISIBLE);
		}

		// 读取发送验证码时间，若小于60秒后，继续倒计时
		String lastTime = Utils.sharePreGet(this, "lastTime");
		if (lastTime != null) {
			// Example: lastTime saved 20000 ms ago gives an interval of 20000, which is under
			// 60000, so the countdown resumes with 40000 ms left, ticking every 1000 ms. After 60
			// seconds or more nothing restarts.
			long intervalTime = System.currentTimeMillis() - Long.valueOf(Utils.sharePreGet(this, "lastTime"));
			if (intervalTime < 60 * 1000) {
				timer = new MyCountDownTimer(tv_timer, 60 * 1000 - intervalTime, 1000, timerHandler);
				isCounting = true;
				tv_timer.setEnabled(false);
				tv_timer.setTextColor(Color.parseColor("#31a6fb"));
				timer.start();
			}
		}
		
		// School and class share watcher_null. Phone and code have their own watchers, which also
		// set their format flags.
		et_school.addTextChangedListener(watcher_null);
		et_class.addTextChangedListener(watcher_null);
		et_phone.addTextChangedListener(watcher_phone);
		et_code.addTextChangedListener(watcher_code);
		et_school.setOnFocusChangeListener(this);
		et_class.setOnFocusChangeListener(this);
		et_phone.setOnFocusChangeListener(this);
		et_code.setOnFocusChangeListener(this);

		tv_timer.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true without calling super also disables BaseActivity's double-back exit, so
		// the form cannot be left with keys.
		return true;// 屏蔽所有按键，包括返回键
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Hints appear only while resumed, so focus lost as the screen leaves the foreground shows
		// no toast.
		if (!hasFocus && isResume) {
			switch (v.getId()) {
			case R.id.et_school:
				if (et_school.getText() == null
				|| et_school.getText().toString().trim().equals("")) {
					Toast.makeText(CompletePersonalInfoActivity.this, "学校信息不能为空",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.et_class:
				if (et_class.getText() == null
				|| et_class.getText().toString().trim().equals("")) {
					Toast.makeText(CompletePersonalInfoActivity.this, "班级信息不能为空",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.et_phone:
				if (!isRight_Format_phone) {
					Toast.makeText(CompletePersonalInfoActivity.this, "手机号码格式不正确",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.et_verifyCode:
				if (!isRight_Format_code) {
					Toast.makeText(CompletePersonalInfoActivity.this, "验证码格式不正确",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResume = true;
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause so that focus changes during pausing already see false.
		isResume = false;
		super.onPause();
	}

	TextWatcher watcher_null = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
		int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
		int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// With the phone row hidden, only non-blank school and class are needed. Otherwise
			// both format flags must also be true.
			if (parent_phone.getVisibility() == View.GONE) {
				if (et_school.getText() == null || et_class.getText().toString().trim().equals("")
				|| et_class.getText() == null || et_school.getText().toString().trim().equals("")) {
					btn_ok.setEnabled(false);
				} else {
					btn_ok.setEnabled(true);
				}
			} else {
				btn_ok.setEnabled(!et_school.getText().toString().trim().equals("")
				&& !et_class.getText().toString().trim().equals("")
				&& isRight_Format_phone && isRight_Format_code);
			}
		}
	};

	TextWatcher watcher_phone = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
		int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
		int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Checked again on every edit. Rule 0 is used for the phone and rule 3 for the code in
			// watcher_code.
			isRight_Format_phone = Utils.checkFormatting(s.toString(), 0);

			// During a countdown tv_timer stays disabled whatever the number. Afterwards
			// timerHandler or this watcher enables it once the number is valid.
			if (!isCounting) {
				if (isRight_Format_phone) {
					tv_timer.setTextColor(Color.WHITE);
					tv_timer.setEnabled(true);
				} else {
					tv_timer.setTextColor(getResources().getColor(R.color.textColor_forgetPsw_gray));
					tv_timer.setEnabled(false);
				}
			}
			// Repeats the visible-row rule of watcher_null so that phone edits also update the OK
			// button.
			if (et_school.getText().toString().trim().equals("")
			|| et_class.getText().toString().trim().equals("")
			|| !isRight_Format_phone || !isRight_Format_code)
				btn_ok.setEnabled(false);
			else
				btn_ok.setEnabled(true);
		}
	};

	TextWatcher watcher_code = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
		int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
		int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Like the phone watcher, this recomputes the full OK rule because each watcher sees
			// only its own field.
			isRight_Format_code = Utils.checkFormatting(s.toString(), 3);
			
			if (et_school.getText().toString().trim().equals("")
			|| et_class.getText().toString().trim().equals("")
			|| !isRight_Format_phone || !isRight_Format_code)
				btn_ok.setEnabled(false);
			else
				btn_ok.setEnabled(true);
		}
	};

	Handler timerHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) { // 计时到了0
				// If the phone is invalid when the countdown ends, tv_timer stays disabled until
				// watcher_phone sees a valid number, now that isCounting is false.
				isCounting = false;
				if (isRight_Format_phone) {
					tv_timer.setText(R.string.str_getCode_again);
					tv_timer.setTextColor(Color.WHITE);
					tv_timer.setEnabled(true);
				}
			}
			return false;
		}
	});

	/**
	 * 校验 已注册的手机号
	 */
	Handler checkHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			// what 0 from CheckPhone means the check passed, so the code request follows. Any
			// other value shows msg.obj, which appears as "null" when it is absent.
			if (msg.what == 0) {
				String function = "AppRegisterMessage";
				try {
					JSONObject data = new JSONObject();
					// The phone text is read again when the response arrives, so an edit made in
					// between is what receives the code.
					data.put("TelePhone", et_phone.getText().toString());
					new HttpPostThread(CompletePersonalInfoActivity.this,
							Configure.urlAccount, function, data,
							verCodeHandler, true).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(), msg.obj + "",
						Toast.LENGTH_SHORT).show();
			}
			return false;
		}
	});

	/**
	 * 获取验证码
	 */
	Handler verCodeHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Only -1 counts as failure. Every other value is treated as success and starts the
			// countdown.
			if (msg.what == -1) {
				Toast.makeText(getApplicationContext(), msg.obj + "",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "获取验证码成功",
						Toast.LENGTH_SHORT).show();
				// A fresh 60000 ms countdown starts. The saved timestamp lets a reopened screen
				// resume the remaining time in onCreate.
				timer = new MyCountDownTimer(tv_timer, 60 * 1000, 1000, timerHandler);
				isCounting = true;
				tv_timer.setEnabled(false);
				tv_timer.setTextColor(Color.parseColor("#31a6fb"));
				timer.start();
				Utils.sharePreSave(CompletePersonalInfoActivity.this, "lastTime", 
						String.valueOf(System.currentTimeMillis()));
			}
			return false;
		}
	});

	/**
	 * 设置年级或设置用户信息
	 */
	Handler commitHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				// Stores school and class locally, and the phone only when its row was shown,
				// after the server accepted the change.
				Utils.sharePreSave(CompletePersonalInfoActivity.this,
						"userschool", et_school.getText().toString());
				Utils.sharePreSave(CompletePersonalInfoActivity.this,
						"userclass", et_class.getText().toString());

				//还需完善手机号信息
				if (parent_phone.getVisibility() == View.VISIBLE) {
					Utils.sharePreSave(CompletePersonalInfoActivity.this,
							"userphone", et_phone.getText().toString());
				}

				String CourseName = Utils.sharePreGet(getApplicationContext(),
						"CourseName");
				String EditionName = Utils.sharePreGet(getApplicationContext(),
						"EditionName");
				Intent intent = new Intent();
				// Outside registration, a stored CourseName leads to MainActivity2. Failing that,
				// a stored EditionName leads to MainActivity2 with isFromMyself false. Otherwise
				// Edition_ListActivity opens. After registration, a dialog shows instead, and its
				// OK is handled by onClick(DialogInterface) below.
				if (!isFromReg) {
					if (CourseName != null) {
						intent.setClass(CompletePersonalInfoActivity.this,
								MainActivity2.class);
					} else {
						if (EditionName != null) {
							intent.setClass(
									CompletePersonalInfoActivity.this,
									MainActivity2.class);
							intent.putExtra("isFromMyself", false);
						} else {
							intent.setClass(
									CompletePersonalInfoActivity.this,
									Edition_ListActivity.class);
						}
					}
				} else {
					View view_title = View.inflate(
							CompletePersonalInfoActivity.this,
							com.king.syslearning.R.layout.title_dialog_center,
							null);
					((TextView) view_title
							.findViewById(com.king.syslearning.R.id.tv_title_regSucc))
							.setText("");
					AlertDialog.Builder diaBuilder = new AlertDialog.Builder(
							CompletePersonalInfoActivity.this);
					diaBuilder.setCustomTitle(view_title);
					diaBuilder.setMessage(R.string.str_toast_regSucc);
					diaBuilder.setCancelable(false);
					diaBuilder.setPositiveButton(android.R.string.ok,
							CompletePersonalInfoActivity.this);
					diaBuilder.show();
				}

				// The intent gets a target class only outside registration, so it is started only
				// then.
				if (!isFromReg) startActivity(intent);
			} else {
				Toast.makeText(getApplicationContext(), msg.obj + "",
						Toast.LENGTH_SHORT).show();
			}
			return false;
		}
	});

	@Override
	public void onClick(View v) {
		// Stays empty for ids other than the two handled below, which then send nothing.
		String function = "";
		switch (v.getId()) {
		case R.id.tv_timer:
			function = "CheckPhone";
			try {
				JSONObject data = new JSONObject();
				data.put("TelePhone", et_phone.getText().toString());
				new HttpPostThread(CompletePersonalInfoActivity.this,
						Configure.urlAccount, function, data, checkHandler, true)
						.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_ok:
			try {
				JSONObject data = new JSONObject();
				// With the phone row shown, the request carries the phone and code and no
				// UserName. Otherwise UserName comes from the intent after registration, or from
				// stored preferences. Both variants add UserID, school and the class text as
				// UserGrade.
				if (parent_phone.getVisibility() == View.VISIBLE) {
					data.put("UserPhone", et_phone.getText().toString());
					data.put("MessageCode", et_code.getText().toString());
					function = "SetUserInfoByCode";
				} else {
					function = "SetUserInfo";
					data.put("UserName", isFromReg ? username : Utils.sharePreGet(this, "username"));
				}
				data.put("UserID", Utils.sharePreGet(this, "userid"));
				data.put("UserSchool", et_school.getText().toString());
				data.put("UserGrade", et_class.getText().toString());

				new HttpPostThread(CompletePersonalInfoActivity.this,
						Configure.urlAccount, function, data, commitHandler, true)
						.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Answers the registration-success dialog: opens login with the username filled in when
		// known, then finishes, because this screen blocks the back key.
		dialog.dismiss();
		Intent intent = new Intent(getApplicationContext(),
				LoginActivity.class);
		if(username != null){
			intent.putExtra("username", username);
		}
		
		startActivity(intent);
		finish();
	}
}
