/*
 * First step of password recovery: the user enters a username, requests a verification code and
 * submits it, and on success the host activity is handed the username and code to show the next
 * step. Tapping the timer text runs two requests in a chain: CheckPhone, whose handler then sends
 * AppRegisterMessage, whose handler starts a 60-second countdown. The next-step button sends
 * AppCheckPhoneCode, and its handler passes a Bundle to the host through ShowNextFragment. The
 * fields isCounting, timer and the two format flags are shared by the text watchers, the handlers
 * and setBtnState, which decides whether the timer text and the next-step button can be used.
 */
package com.king.reading.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.king.reading.util.Configure;
import com.king.reading.util.HttpPostThread;
import com.king.reading.util.MyCountDownTimer;
import com.king.reading.util.Utils;
import com.king.syslearning.R;

import org.json.JSONObject;

public class Fragment_GetbackPsw_First extends Fragment {

	private EditText et_username;// 输入用户名
	private EditText et_verifyCode;// 输入验证码
	private TextView tv_timer;// 获取验证码的计时器
	private MyCountDownTimer timer;
	private Button btn_nextStep;// 下一步
	/**
	 * True while a countdown runs; while set, setBtnState leaves the timer text alone so it cannot
	 * be tapped mid-countdown.
	 */
	private boolean isCounting;// 是否正在计时
	private boolean isFormatRight_userName=false;// 用户名格式是否正确
	private boolean isFormatRight_verifyCode=false;// 验证码格式是否正确

	/**
	 * Host activity callback, set in onAttach; stays null if the host does not implement
	 * ShowNextFragment.
	 */
	private ShowNextFragment showFragments;// 接口
	TextWatcher usernameWacher = new TextWatcher() {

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
			// Flag 0 selects the username rule in Utils.checkFormatting and the timer-text
			// handling in setBtnState.
			setBtnState(s, 0);
		}
	};

	TextWatcher verifyCodeWacher = new TextWatcher() {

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
			// Flag 3 selects the verification-code rule; it only updates the code flag before the
			// button state is recomputed.
			setBtnState(s, 3);
		}
	};
	Handler timerHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// A message with what 0 ends the countdown; re-running the username check then
			// re-enables the timer text only if the current username still passes.
			if (msg.what == 0) {
				isCounting = false;
				setBtnState(et_username.getText(), 0);

			}
			return false;
		}
	});

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface throws here; the exception is only
			// logged, so showFragments stays null.
			showFragments = (ShowNextFragment) activity;
		} catch (Exception e) {
			System.out.println("activity:" + activity.getApplicationInfo().name
					+ "没有实现接口");
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View views = inflater.inflate(R.layout.fragment_getbackpsw_first,
				container, false);
		et_username = (EditText) views.findViewById(R.id.et_username);
		et_verifyCode = (EditText) views.findViewById(R.id.et_verifyCode);
		tv_timer = (TextView) views.findViewById(R.id.tv_timer);
		btn_nextStep = (Button) views.findViewById(R.id.btn_nextStep);

		// Listeners are added before the username is prefilled below, so that setText already runs
		// the username check.
		et_username.addTextChangedListener(usernameWacher);
		et_verifyCode.addTextChangedListener(verifyCodeWacher);
		btn_nextStep.setOnClickListener(clickListernner);
		tv_timer.setOnClickListener(clickListernner);

		// Restores a countdown across re-creation: the time of the last successful code request is
		// kept in shared preferences. Example: saved 20 000 ms ago gives 60000 - 20000 = 40 000 ms
		// left on a new timer; after 60 s or more nothing is restored.
		String lastTime = Utils.sharePreGet(getActivity(), "lastTime");
		if (lastTime != null) {
			long intervalTime = System.currentTimeMillis()
					- Long.valueOf(Utils.sharePreGet(getActivity(), "lastTime"));

			if (intervalTime < 60 * 1000) {
				timer = new MyCountDownTimer(tv_timer, 60000 - intervalTime,
						1000, timerHandler);
				isCounting = true;
				tv_timer.setEnabled(false);
				tv_timer.setTextColor(Color.parseColor("#31a6fb"));
				timer.start();
			}
		}
		// Prefills the username passed in the launching intent; through usernameWacher this also
		// updates the timer text and button state.
		if(getActivity().getIntent().getExtras()!=null){
			et_username.setText(getActivity().getIntent().getExtras().getString("username"));
		}
		return views;
	}

	/**
	 * 清空验证码，并将“下一步”按钮设置为不可点
	 */
	public void clearVerfyCode() {
		// Setting null triggers verifyCodeWacher, which clears the code flag before the button is
		// disabled here as well.
		et_verifyCode.setText(null);
		btn_nextStep.setEnabled(false);
	}

	// 设置btn_nextStep的状态
	private void setBtnState(Editable s, int flag) {
		switch (flag) {
		case 0:
			// Each username edit replaces timer with a new 60-second timer, so verCodeHandler
			// later starts that fresh instance.
			timer = new MyCountDownTimer(tv_timer, 60000, 1000, timerHandler);
			if (timer == null) {
				isCounting = false;
			}
			isFormatRight_userName = Utils.checkFormatting(s.toString(), flag);

			// During a countdown the timer text keeps its disabled state whatever the username
			// format.
			if (!isCounting) {
				if (!isFormatRight_userName) {
					tv_timer.setEnabled(false);
					tv_timer.setTextColor(Color.parseColor("#676767"));
				} else {
					tv_timer.setEnabled(true);
					tv_timer.setTextColor(Color.parseColor("#ffffff"));
				}
			}
			break;
		case 3:
			isFormatRight_verifyCode=Utils.checkFormatting(s.toString(), flag);
			break;
		}
		// Next step is enabled only when both flags are set, whichever field changed.
		if (isFormatRight_userName && isFormatRight_verifyCode) {
			btn_nextStep.setEnabled(true);;
		} else {
			btn_nextStep.setEnabled(false);
		}
	}

	/**
	 * 定义接口并被宿主（Activity）实现，并进行回调
	 * 
	 */
	public interface ShowNextFragment {
		public void showFragment(Bundle bundle);
	}

	Handler checkPhoneHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Reply to CheckPhone: what 0 means the username is not registered and 101 carries an
			// error text in obj; any other value sends the AppRegisterMessage request, reading the
			// username at the time the reply arrives.
			if (msg.what == 0) {
				// 表示用户名未注册
				Toast.makeText(getActivity(), R.string.unreg_username,
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 101) {
				Toast.makeText(getActivity(), msg.obj + "", Toast.LENGTH_SHORT)
						.show();
			} else {

				String function = "AppRegisterMessage";
				try {
					JSONObject data = new JSONObject();
					data.put("TelePhone", et_username.getText().toString());
					new HttpPostThread(getActivity(), Configure.urlAccount,
							function, data, verCodeHandler, true).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	});
	Handler verCodeHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Reply to AppRegisterMessage: -1 carries an error text; otherwise the countdown
			// starts and the current time is saved as lastTime for onCreateView to restore it.
			if (msg.what == -1) {
				Toast.makeText(getActivity(), msg.obj + "", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(getActivity(), "获取验证码成功", Toast.LENGTH_SHORT)
						.show();
				if (timer == null) {
					timer = new MyCountDownTimer(tv_timer, 60000, 1000,
							timerHandler);
				}
				isCounting = true;
				tv_timer.setEnabled(false);
				tv_timer.setTextColor(Color.parseColor("#31a6fb"));
				timer.start();
				Utils.sharePreSave(getActivity(), "lastTime",
						String.valueOf(System.currentTimeMillis()));
			}
			return false;
		}
	});
	Handler checkVerCodeHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Bundle bundle = new Bundle();
			// Reply to AppCheckPhoneCode: what 0 means the code was accepted, so the host gets
			// both values; otherwise the error text in obj is shown.
			if (msg.what == 0) {

				bundle.putString("username", et_username.getText().toString());
				bundle.putString("verifyCode", et_verifyCode.getText()
						.toString());
				showFragments.showFragment(bundle);
			} else {
				Toast.makeText(getActivity(), msg.obj + "", Toast.LENGTH_SHORT)
						.show();
			}
			// The button is enabled again after every reply, success or error.
			btn_nextStep.setEnabled(true);
			return false;
		}
	});
	View.OnClickListener clickListernner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {

				case R.id.tv_timer:
					// The code request is only sent for a username that passed the format check;
					// otherwise a wrong-username toast is shown.
					if (isFormatRight_userName) {
						String function = "CheckPhone";
						JSONObject data = new JSONObject();
						try {
							data.put("TelePhone", et_username.getText()
									.toString());

							new HttpPostThread(getActivity(),
									Configure.urlAccount, function, data,
									checkPhoneHandler, true).start();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}else{
						Toast.makeText(getActivity(), R.string.wrong_username,
								Toast.LENGTH_SHORT).show();
					}
					break;

				case R.id.btn_nextStep:

					// The button is only enabled when both fields pass their format checks, so
					// both values here have passed them.
					String function = "AppCheckPhoneCode";
					// 请求服务器，检验验证码是否正确
					try {
						JSONObject data = new JSONObject();
						data.put("TelePhone", et_username.getText().toString());
						data.put("MessageCode", et_verifyCode.getText()
								.toString());
						new HttpPostThread(getActivity(), Configure.urlAccount,
								function, data, checkVerCodeHandler, true)
								.start();
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
