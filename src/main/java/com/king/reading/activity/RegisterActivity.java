/*
 * Drives a phone-number sign-up screen: text watchers pass each edit to setBtnState, which updates
 * per-field format flags through Utils.checkFormatting and then enables or disables the
 * verification-code link and the Register button. When the phone field loses focus holding a
 * well-formed number, a CheckPhone request is posted, and checkHandler either marks that number
 * available or forwards the user to LoginActivity. Requesting a code starts a 60-second
 * MyCountDownTimer and saves its start time in shared preferences, so reopening the screen resumes
 * the countdown. Register posts the account data only when both password fields match, and
 * regHandler opens CompletePersonalInfoActivity on success.
 */
package com.king.reading.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.king.reading.util.Configure;
import com.king.reading.util.HttpPostThread;
import com.king.reading.util.MyCountDownTimer;
import com.king.reading.util.Utils;
import com.king.syslearning.R;

import org.json.JSONObject;

/** 
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, InputFilter, View.OnFocusChangeListener {
	
	/** 定义变量 */
	private EditText et_username;		// 手机号填写框
	private EditText et_psw; 			// 密码填写框
	private EditText et_confirmPsw; 	// 再次填写的密码框
	private EditText et_verifyCode; 	// 验证码填写框
	private TextView tv_timer; 			// 获取验证码按钮
	private TextView tv_select;			// 协议选择提示
	private TextView tv_declaration; 	// 协议声明
	private Button btn_register;		// 免费注册
	private ImageView iv_back; 
	
	/** 参数***/
	private boolean isFormatRight_userName = false;
	/**
	 * True only while the phone field holds the number the server last reported as free;
	 * setBtnState recomputes it on every phone edit by comparing against avaliableNum.
	 */
	private boolean isPhNumAvaliable = false;
	private boolean isFormatRight_psw = false;
	private boolean isFormatRight_verifyCode = false;
	/**
	 * Starts true, so the agreement box begins ticked and does not block the Register button until
	 * the user unticks it.
	 */
	private boolean isDecSelected = true;
	/**
	 * The last number the server confirmed as free; it stays null until checkHandler receives a
	 * success.
	 */
	private String avaliableNum;
	/**
	 * While true, setBtnState leaves tv_timer untouched, so typing cannot re-enable the code
	 * request during the countdown.
	 */
	private boolean isCounting;
	private MyCountDownTimer timer;	// 倒计时
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initViews();
	}

	// 初始化控件
	private void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back_register);
		// 手机号填写框
		et_username = (EditText) this.findViewById(R.id.et_username);
		// 密码填写框
		et_psw = (EditText) this.findViewById(R.id.et_psw);
		// 再次输入密码框
		et_confirmPsw = (EditText) this.findViewById(R.id.et_confirmPsw);
		// 验证码填写框
		et_verifyCode = (EditText) this.findViewById(R.id.et_verifyCode);
		
		// 获取验证码倒计时
		tv_timer = (TextView) findViewById(R.id.tv_timer);
		
		// 免费注册按钮
		btn_register = (Button) findViewById(R.id.btn_register);
		
		// 协议声明选择框
		tv_select = (TextView) findViewById(R.id.tv_icon_select);
		tv_declaration = (TextView)findViewById(R.id.tv_declaration);
		
		
		
		iv_back.setOnClickListener(this);
		tv_select.setOnClickListener(this);
		tv_timer.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		tv_declaration.setOnClickListener(this);
		
		// 过滤输入框，禁止空格及换行
		et_psw.setFilters(new InputFilter[] { RegisterActivity.this });
		et_confirmPsw.setFilters(new InputFilter[]{RegisterActivity.this});
		
		et_username.addTextChangedListener(usernameWacher);
		et_psw.addTextChangedListener(pswWacher);
		et_confirmPsw.addTextChangedListener(pswWacher);
		// The confirm field shares pswWacher, so isFormatRight_psw reflects whichever password
		// field was edited last.
		et_verifyCode.addTextChangedListener(verifyCodeWacher);
		
		// Losing focus on the phone field triggers the server check, and the two password fields
		// only show a format hint; the code field has no focus listener.
		et_username.setOnFocusChangeListener(this);
		et_psw.setOnFocusChangeListener(this);
		et_confirmPsw.setOnFocusChangeListener(this);
		
		// 如果之前获取过验证码，则恢复倒计时
		String lastTime = Utils.sharePreGet(RegisterActivity.this, "lastTime");
		// The key is absent until a code has been requested at least once, which skips the
		// restore.
		if (lastTime != null) {
			// 计算时间差
			long intervalTime = System.currentTimeMillis()
					- Long.valueOf(Utils.sharePreGet(RegisterActivity.this, "lastTime"));
			// For example, a code requested 45,000 ms ago resumes the timer with 15,000 ms left;
			// after 60,000 ms the saved time is ignored.
			if (intervalTime < 60000L) {
				// 开始倒计时
				timer = new MyCountDownTimer(tv_timer, 60000L - intervalTime,
						1000L, timerHandler);
				isCounting = true;
				// Disabled here so the resumed countdown cannot be restarted by a tap;
				// timerHandler re-enables it through setBtnState when the countdown ends.
				tv_timer.setEnabled(false);
				tv_timer.setTextColor(Color.parseColor("#31a6fb"));
				timer.start();
			}
		}
	}
	
	/** 用户名输入检测 */
	TextWatcher usernameWacher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			setBtnState(s, 0);
		}
	};

	/** 密码输入检测 */
	TextWatcher pswWacher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			setBtnState(s, 2);
		}
	};
	
	/** 验证码输入检测 */
	TextWatcher verifyCodeWacher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			setBtnState(s, 3);
		}
	};
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only focus loss is acted on, so the check runs once the user has finished typing in a
		// field.
		if (!hasFocus) {
			switch (v.getId()) {
			case R.id.et_username: // 手机号格式检测
				// Only a well-formed number reaches the server; the reply lands on checkHandler on
				// the main thread.
				if (isFormatRight_userName) {
					// 设置请求参数
					String function = "CheckPhone";
					JSONObject data = new JSONObject();
					try {
						data.put("TelePhone", et_username.getText().toString());
						new HttpPostThread(RegisterActivity.this, Configure.urlAccount, function, data, checkHandler, true)
								.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(RegisterActivity.this.getApplicationContext(), "手机号码格式不正确",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.et_psw: // 密码格式检测
			case R.id.et_confirmPsw:
				if (!isFormatRight_psw) {
					Toast.makeText(RegisterActivity.this.getApplicationContext(), "请设置6-18位至少一个数字与字母的组合密码", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// This outer catch also covers the JSONException that data.put can throw in the Register
		// case.
		try {
			// 设置请求参数
			String function = null;
			JSONObject data = null;
			switch (v.getId()) {
			// The number is sent without rechecking, because setBtnState enables tv_timer only
			// when the phone format flag and the availability flag are both true.
			case R.id.tv_timer: // (点击获取验证码)
				function = "AppRegisterMessage";
				try {
					data = new JSONObject();
					data.put("TelePhone", et_username.getText().toString());
					new HttpPostThread(RegisterActivity.this, Configure.urlAccount, function, data, verCodeHandler,
							true).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.iv_back_register:
				finish();
				break;
			case R.id.btn_register: // 免费注册(点击这个按钮)
				// Only equality is checked here; format validity is already enforced by the button
				// being enabled only when every flag passes.
				if (et_psw.getText().toString().equals(et_confirmPsw.getText().toString())) { // 两次输入的密码一致
					data = new JSONObject();
					function = "AppRegister";
					data.put("UserName", et_username.getText().toString());
					data.put("PassWord", et_psw.getText().toString());
					data.put("MessageCode", et_verifyCode.getText().toString());
					new HttpPostThread(RegisterActivity.this, Configure.urlAccount, function, data, regHandler, true)
							.start();
				} else {
					Toast.makeText(RegisterActivity.this.getApplicationContext(), R.string.str_psw_diff,
							Toast.LENGTH_SHORT).show();
				}
				
				break;
			case R.id.tv_icon_select:
				// The tick flips on each tap, and unticking always disables Register, whatever the
				// other flags are.
				isDecSelected = !isDecSelected;
				if (isDecSelected) { // 选中状态
					tv_select.setBackgroundResource(R.drawable.icon_chkselected_true);
					// Ticking the box again re-enables Register from the three format flags and
					// isPhNumAvaliable.
					if (isFormatRight_userName && isPhNumAvaliable && isFormatRight_psw && isFormatRight_verifyCode) {
						btn_register.setEnabled(true);
					}
				} else {
					tv_select.setBackgroundResource(R.drawable.icon_chkselected_false);
					btn_register.setEnabled(false);
				}
				break;
			case R.id.tv_declaration:// 注册免责声明
				startActivity(new Intent(RegisterActivity.this,AgreementActivity.class));
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	Handler timerHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// A what of 0 ends the countdown: clearing isCounting lets the rerun of setBtnState
			// restore tv_timer to whatever the phone flags allow.
			if (msg.what == 0) {
				isCounting = false;
				setBtnState(et_username.getText(), 0);
			}
			return false;
		}
	});
	
	/** 检查用户名 */
	Handler checkHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Remembering the confirmed number lets later edits that return to the same digits
			// regain availability without another request.
			if (msg.what == 0) { // 该手机号可用
				isPhNumAvaliable = true;
				avaliableNum = et_username.getText().toString();
			} else {
				// Any other reply shows the server message and moves to login with the number
				// prefilled, closing this page.
				isPhNumAvaliable = false;
				Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
				Intent i = new Intent(RegisterActivity.this,LoginActivity.class);
				i.putExtra("username", et_username.getText().toString());
				startActivity(i);
				finish();
			}
			// Runs for both outcomes so the buttons reflect the new availability immediately.
			setBtnState(et_username.getText(), 0);
			return false;
		}
	});
	
	/** 获取验证码 */
	Handler verCodeHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// A what of -1 means the code request failed; any other value is treated as success.
			if (msg.what == -1) {
				Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "获取验证码成功", Toast.LENGTH_SHORT).show();
				// 开始倒计时
				timer = new MyCountDownTimer(tv_timer, 60000L, 1000L,
						timerHandler);
				isCounting = true;
				tv_timer.setEnabled(false);
				tv_timer.setTextColor(Color.parseColor("#31a6fb"));
				timer.start();
				// The saved start time is what initViews reads to resume the countdown after the
				// screen is reopened.
				Utils.sharePreSave(RegisterActivity.this, "lastTime", String.valueOf(System.currentTimeMillis()));
			}
			return false;
		}
	});
	
	/** 注册页面 */
	Handler regHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// On success the profile page opens with the username, and this page is not finished.
			if (msg.what == 0) {
				startActivity(new Intent(RegisterActivity.this, CompletePersonalInfoActivity.class).
							putExtra("isFromReg", true).
							putExtra("type_code", 0). 
							putExtra("username", et_username.getText().toString()));
			} else {
				Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
			}
			return false;
		}
	});
	
	
	// 设置注册按钮是否可点击
	private void setBtnState(Editable s, int flag) {
		// The flag selects which single format flag to refresh; the flags for the other fields
		// keep their last values.
		switch (flag) {
		case 0: // 当前是用户名输入框
			// Replacing null with an empty string lets the equals call below run before any number
			// has been confirmed.
			if (avaliableNum == null) {
				avaliableNum = new String();
			}
			// For example, after a confirmed number loses one digit, this comparison sets
			// availability false; retyping the same number sets it true again.
			if (avaliableNum.equals(et_username.getText().toString())) {
				isPhNumAvaliable = true;
			} else {
				isPhNumAvaliable = false;
			}
			// Flag 0 is passed straight through, so Utils.checkFormatting uses the same code to
			// pick the phone-number rule.
			isFormatRight_userName = Utils.checkFormatting(s.toString(), flag);
			break;
		case 2: // 当前是密码输入框
			isFormatRight_psw = Utils.checkFormatting(s.toString(), flag);
			break;
		case 3: // 当前是验证码输入框
			isFormatRight_verifyCode = Utils.checkFormatting(s.toString(), flag);
			break;
		}
		// 设置按钮是否可点击
		if (!isCounting) { // 当前没有倒计时
			if (isFormatRight_userName) {			// 手机格式正确
				if (isPhNumAvaliable) { 			// 手机号可用
					tv_timer.setEnabled(true);		// 可以点击获取验证码
					tv_timer.setTextColor(Color.WHITE);
					// 当所有输入框输入格式合法
					if (isFormatRight_psw && isFormatRight_verifyCode && isDecSelected) {
						btn_register.setEnabled(true); // 设置注册按钮可点击
					} else {
						btn_register.setEnabled(false);  // 设置注册按钮不可点击
					}
				} else {
					tv_timer.setEnabled(false);
					tv_timer.setTextColor(Color.parseColor("#676767"));
					btn_register.setEnabled(false);
				}
			} else {
				tv_timer.setEnabled(false);
				tv_timer.setTextColor(Color.parseColor("#676767"));
				btn_register.setEnabled(false);
			}
		} else { // 当前正在位倒计时
			if (isPhNumAvaliable && isFormatRight_psw && isFormatRight_verifyCode && isDecSelected) {
				btn_register.setEnabled(true);
			} else {
				btn_register.setEnabled(false);
			}
		}
	}
	
	//返回建和屏幕左上角返回键都一样的效果
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

	  // Only the key-down event of Back finishes the page, giving it the same effect as the
	  // top-left back icon.
	  if ((keyCode == KeyEvent.KEYCODE_BACK)&&event.getAction() == KeyEvent.ACTION_DOWN) {
		  finish();
		  return true;
	  }
	  // Only a back key press is consumed here and finishes the page; other keys reach default
	  // handling.
	  return super.onKeyDown(keyCode, event);
	}

	/**
	 * Per the InputFilter contract, returning an empty string rejects the inserted text and
	 * returning null keeps it unchanged.
	 */
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// 空格或者换行或者字符串长度超过18位，返回空串
		if (source.toString().equals(" ") || source.toString().contentEquals("\n") || dend > 17) {
			// The length test caps the field at 18 characters: typing at the end of 17 characters
			// gives dend 17 and is accepted, while at 18 characters dend is 18 and the input is
			// rejected. The space and newline tests match only when the inserted text is exactly
			// one space or one newline.
			return "";
		}
		return null;
	}
	
}
