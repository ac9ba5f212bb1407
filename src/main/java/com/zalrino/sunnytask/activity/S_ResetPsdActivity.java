/*
 * Lets the user change their password on this screen. Three text watchers enable the submit button
 * only while all three fields hold text. On click it checks the network, trims the fields and runs
 * validate, then POSTs the change through xUtils HttpUtils behind a non-cancellable progress
 * dialog. A successful JSON reply is stored through SharedPreferencesUtil with the new password,
 * and a handler message shows a toast and closes the screen. initVariables must run before any
 * click, because the request callbacks post to the handler it creates.
 */
package com.zalrino.sunnytask.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.king.syslearning.R;
import com.zalrino.sunnytask.bean.UserBean;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.MyProgressDialog;
import com.zalrino.sunnytask.utils.NetWorkHelper;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码页面
 */
public class S_ResetPsdActivity extends BaseActivity{

	/**
	 * Message codes for the handler: RESET_SUCCESS comes from analysisJson and RESET_FAIL from a
	 * reply that fails to parse.
	 */
	private static final int RESET_SUCCESS = 1;
	private static final int RESET_FAIL = 2;
	@ViewInject(R.id.psd_old)
	EditText psd_old_tv;
	@ViewInject(R.id.psd_new)
	EditText psd_new_tv;
	@ViewInject(R.id.psd_new_sure)
	EditText psd_new_sure_tv;
	@ViewInject(R.id.commit_reset)
	Button commitReset;
	/**
	 * These are the trimmed field values taken at click time; psdNewTx is reused later in
	 * analysisJson as the password to store.
	 */
	private String psdOldTx;
	private String psdNewTx;
	private String psdNewSuerTx;
	private MyProgressDialog dialog;
	/**
	 * Created in initHandler; the request callbacks post results here so toasts and finish() run
	 * through the handler.
	 */
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initVariables() {
		//初始化sp
		SharedPreferencesUtil.initPreferences(getApplicationContext());
		initHandler();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.s_activity_repsd);
		((TextView) findViewById(R.id.title_tv)).setText("修改密码");
		// Fills the @ViewInject fields and binds the @OnClick methods, so it must follow
		// setContentView and come before the watchers are added below, which would otherwise hit
		// null fields.
		ViewUtils.inject(this);
		psd_old_tv.addTextChangedListener(oldPsdTextWatcher);
		psd_new_tv.addTextChangedListener(newPsdTextWatcher);
		psd_new_sure_tv.addTextChangedListener(reNewPsdTextWatcher);
		// The button starts disabled and grey until the watchers have seen text in all three
		// fields.
		commitReset.setEnabled(false);
	}

	/**
	 * Each watcher's onTextChanged stores the latest text of its field here; a field never edited
	 * stays null, which keeps the button disabled.
	 */
	private CharSequence oldPsdTemString;
	private CharSequence newPsdTemString;
	private CharSequence reNewPsdTemString;
	
	TextWatcher oldPsdTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			oldPsdTemString = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// All three watchers run the same check. Lengths are untrimmed, so a field holding "
			// " (length 3) enables the button, and validate then rejects it after trimming leaves
			// "".
			if (null!=oldPsdTemString && null!=newPsdTemString && null!=reNewPsdTemString&&oldPsdTemString.length()>0&&newPsdTemString.length()>0
					&&reNewPsdTemString.length()>0) {
				commitReset.setBackgroundResource(R.drawable.btn_blue);
				commitReset.setEnabled(true);
			}else{
				commitReset.setBackgroundResource(R.drawable.btn_gray);
				commitReset.setEnabled(false);
			}
		}
	};
	
	TextWatcher newPsdTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			newPsdTemString = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (null!=oldPsdTemString && null!=newPsdTemString && null!=reNewPsdTemString&&oldPsdTemString.length()>0&&newPsdTemString.length()>0
					&&reNewPsdTemString.length()>0) {
				commitReset.setBackgroundResource(R.drawable.btn_blue);
				commitReset.setEnabled(true);
			}else{
				commitReset.setBackgroundResource(R.drawable.btn_gray);
				commitReset.setEnabled(false);
			}
		}
	};
	
	TextWatcher reNewPsdTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			reNewPsdTemString = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (null!=oldPsdTemString && null!=newPsdTemString && null!=reNewPsdTemString&&oldPsdTemString.length()>0&&newPsdTemString.length()>0
					&&reNewPsdTemString.length()>0) {
				commitReset.setBackgroundResource(R.drawable.btn_blue);
				commitReset.setEnabled(true);
			}else{
				commitReset.setBackgroundResource(R.drawable.btn_gray);
				commitReset.setEnabled(false);
			}
		}
	};
	
	@Override
	protected void loadData() {
		
	}

	/**
	 * 控件点击事件
	 */
	@OnClick(R.id.title_back)
	private void back(View v){
		finish();
	}
	
	@OnClick(R.id.commit_reset)
	private void commit(View v){
		// With no network the click only shows a toast and sends nothing.
		if (!NetWorkHelper.IsHaveInternet(getApplicationContext())) {
			Toast_Util.ToastTisString(getApplicationContext(), "请连接网络");
		}else{
			psdOldTx = psd_old_tv.getText().toString().trim();
			psdNewTx = psd_new_tv.getText().toString().trim();
			psdNewSuerTx = psd_new_sure_tv.getText().toString().trim();
			//验证输入合法
			if(validate(psdOldTx,psdNewTx,psdNewSuerTx)){
				String userID = SharedPreferencesUtil.getUserID();
				String password = SharedPreferencesUtil.getPassWord();
				String token = SharedPreferencesUtil.getToken();
				
				Loading("正在修改密码");
				HttpUtils httpUtils = MyHttpUtils.getInstence(getApplicationContext());
				RequestParams params = new RequestParams();
				
				params.addBodyParameter("UserID", userID);//用户ID
				// The old password is sent from the stored value, not the typed field; validate
				// has already required the two to be equal.
				params.addBodyParameter("OldPassword", password);//旧密码
				// This is the confirmation field, which validate has required to equal the new
				// password.
				params.addBodyParameter("Password", psdNewSuerTx);//第二次输入的密码
				params.addBodyParameter("Token", token);
				httpUtils.send(HttpRequest.HttpMethod.POST, "http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":5050/SunnyTask/Api/Account/ModifyPassword", params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("TAG", "onSuccess:获取修改结果");
						try {
							// The dialog is dismissed before parsing; the handler dismisses it
							// again on success, which disMissDialog tolerates through its
							// isShowing check.
							disMissDialog();
							analysisJson(responseInfo.result);
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply that cannot be parsed, or one missing "Success", ends up
							// here and shows the failure toast through the handler.
							handler.sendEmptyMessage(RESET_FAIL);
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e("TAG", "onFailure: 修改失败失败");
						disMissDialog();
						// A timeout is told apart only by the message text equal to the
						// exception's class name; any other message gets the generic
						// connection-failed toast.
						if(msg.equals("java.net.SocketTimeoutException")){
							Toast_Util.ToastTisString(getApplicationContext(), "网络连接超时");
						
						}else{
							Toast_Util.ToastTisString(getApplicationContext(), "网络连接失败");
						}
						
					}
				});
			}
		}
		
	}

	/**
	 * 验证输入长度、前后输入密码是否一致及旧密码是否正确
	 */
	private boolean validate(String psdOldText, String psdNewText, String psdNewSuerText) {
		boolean boo = false;
		// Checks run in order: old length 6–16, new and confirmation length 6–16 (written as <17),
		// equality, then a match with the stored password. Only the first failure toasts; for
		// example, a 5-character old password stops at the first check.
		if (psdOldText.length()>=6&&psdOldText.length()<=16) {
			if (psdNewText.length()>=6&&psdNewText.length()<17&&psdNewSuerText.length()>=6&&psdNewSuerText.length()<17) {
				if (!psdNewText.equals(psdNewSuerText)) {
					Toast_Util.ToastTisString(getApplicationContext(), "前后输入密码不一致！");
				} else if(!psdOldText.equals(SharedPreferencesUtil.getPassWord())){
					Toast_Util.ToastTisString(getApplicationContext(), "密码输入错误！");
				}else{//验证通过
					boo = true;
				} 
			}else{
				Toast_Util.ToastTisString(getApplicationContext(), "请输入6~16位新密码！");
			}
		}else{
			Toast_Util.ToastTisString(getApplicationContext(), "请输入6~16位密码！");
		}
		
		return boo;
	}
	
	/**
	 * The reply must carry a boolean "Success". getBoolean throws JSONException if it is absent,
	 * and onSuccess turns that into RESET_FAIL.
	 */
	private void analysisJson(String result) throws JSONException {
		JSONObject jsonObject = new JSONObject(result);
		Boolean isSuccess = jsonObject.getBoolean("Success");
		
		if (isSuccess) {//修改成功
			Gson gson = new Gson();
			// "Data" is parsed into a UserBean and saved with psdNewTx rather than any password in
			// the reply, so the next validate compares against the new password.
			UserBean userBean = gson.fromJson(jsonObject.getString("Data"), UserBean.class);
			//将信息保存至sharedpreference
			SharedPreferencesUtil.saveUserDataToPreferences(userBean.getMOD_ED(), userBean.getClassID(), userBean.getMOD_EDName(),
					userBean.getGradeID(), userBean.getGradeName(), userBean.getBookReelID(), userBean.getTelPhone(),
					userBean.getUserID(), userBean.getUserName(), psdNewTx, userBean.getUserRoles(),
					userBean.getTrueName(), userBean.getAvatarUrl(), userBean.getSchoolID(),userBean.getStage(),
					userBean.getEditionID(), userBean.getAward(), userBean.getSecurityPhone(), userBean.getSource(),userBean.getLastLoginDate(),userBean.getToken());
			// Success goes through the handler, which shows the toast and finishes the activity.
			handler.sendEmptyMessage(RESET_SUCCESS);
		}else{//修改失败
			// The server's "Message" is shown as is; the dialog was already dismissed in
			// onSuccess.
			String messge = jsonObject.get("Message").toString();
			Toast_Util.ToastTisString(getApplicationContext(), messge);
		}
	}
	
	
	private void initHandler() {
		handler = new Handler(new Handler.Callback(){

			@Override
			public boolean handleMessage(Message msg) {
				// Both codes dismiss the progress dialog; only success closes the screen.
				switch (msg.what) {
				case RESET_SUCCESS:
					Toast_Util.ToastTisString(getApplicationContext(), "修改密码成功");
					disMissDialog();
					finish();
					break;
					
				case RESET_FAIL:
					disMissDialog();
					Toast_Util.ToastTisString(getApplicationContext(), "修改密码失败");
					break;
				default:
					break;
				}
				return false;
			}
			
		});
	}
	
	
	/**
	 * Each call replaces the dialog field with a new dialog. setCancelable(false) stops the back
	 * key from hiding it while the request runs.
	 */
	private void Loading(String content) {
				dialog = new MyProgressDialog(this, content);
				dialog.show();
				dialog.setCancelable(false);
			}

	/**
	 * 取消加载进度框
	 */
	private void disMissDialog(){
		// The null and isShowing guard makes repeated or early calls harmless.
		if (dialog!=null&&dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
