/*
 * Shows the stored profile (school, class, phone, user name) and offers school and class editing,
 * a password-change dialog and logout. Logout and a successful password change both remove the
 * stored "psw" and move to LoginActivity. After a password change the screen locks its controls
 * and back navigation, then switches after 1.5 seconds. Back while enabled returns to
 * MainActivity2.
 */
package com.king.reading.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.king.percent.support.PercentRelativeLayout;
import com.king.reading.util.Configure;
import com.king.reading.util.HttpPostThread;
import com.king.reading.util.Utils;
import com.king.reading.widget.DialogFragment_ModifyPsw;
import com.king.syslearning.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * isBackEnable, cleared after a successful password change, blocks back navigation during the
 * delay before the login screen appears.
 */
public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener{
	private ImageView iv_back,iv_forward;
	private TextView tv_school,tv_class,tv_phone,tv_user_name;
	private TextView tv_modifyPsw_result,tv_bind;
	private PercentRelativeLayout item_modify_psw,item_school,item_class,item_user_name,item_phone;
	private PercentRelativeLayout parent_reset_result;
	private View view_diver;
	private Button btn_loginOut;
	private boolean isBackEnable; 
	private FragmentManager fManager;
	private DialogFragment_ModifyPsw fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);
		isBackEnable=true;
		initViews();
	}

	private void initViews() {
		iv_back=(ImageView)findViewById(R.id.iv_back_perCenter);
		iv_forward=(ImageView) findViewById(R.id.iv_phone_forward);
		parent_reset_result=(PercentRelativeLayout) findViewById(R.id.parent_reset_result);
		tv_modifyPsw_result=(TextView) findViewById(R.id.tv_modifyPsw_result);
		tv_school=(TextView)findViewById(R.id.tv_school);
		tv_class=(TextView)findViewById(R.id.tv_class);
		tv_phone=(TextView)findViewById(R.id.tv_phone);
		tv_bind=(TextView)findViewById(R.id.tv_bind);
		tv_user_name=(TextView) findViewById(R.id.tv_user_name);
		view_diver=findViewById(R.id.view_diver);
		item_modify_psw=(PercentRelativeLayout)findViewById(R.id.item_modify_psw);
		item_school=(PercentRelativeLayout)findViewById(R.id.item_school);
		item_class=(PercentRelativeLayout)findViewById(R.id.item_class);
		item_user_name=(PercentRelativeLayout)findViewById(R.id.item_user_name);
		item_phone=(PercentRelativeLayout)findViewById(R.id.item_phone);
		btn_loginOut=(Button)findViewById(R.id.btn_loginout);
		iv_back.setOnClickListener(this);
		item_modify_psw.setOnClickListener(this);
		item_school.setOnClickListener(this);
		item_class.setOnClickListener(this);
		item_phone.setOnClickListener(this);
		btn_loginOut.setOnClickListener(this);
		// Preferences are read only here. Edits saved by ModifySchoolOrClassActivity therefore
		// show only when this activity is created again.
		String username=Utils.sharePreGet(getApplicationContext(), "username");
		String userschool=Utils.sharePreGet(getApplicationContext(), "userschool");
		String userclass=Utils.sharePreGet(getApplicationContext(), "userclass");
		String userphone=Utils.sharePreGet(getApplicationContext(), "userphone");

		
		if (userschool!=null) {
			tv_school.setText(userschool);
		}
		if (userclass!=null) {
			tv_class.setText(userclass);
		}
		// With a stored phone, the row shows it and is disabled. Without one, the bind hint and
		// arrow appear and the row stays clickable.
		if (userphone!=null) {
			tv_phone.setText(userphone);
			item_phone.setEnabled(false);
		}else {
			tv_bind.setVisibility(View.VISIBLE);
			iv_forward.setVisibility(View.VISIBLE);
			item_phone.setEnabled(true);
		}
		// The user-name row appears only when both values exist and differ, for example user name
		// "reader1" with a stored phone.
		if (null!=username&&null!=userphone) {
			if (!username.equals(userphone)) {
				tv_user_name.setText(username);
				item_user_name.setVisibility(View.VISIBLE);
				view_diver.setVisibility(View.VISIBLE);			
			}
		}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_modify_psw:
			fManager=getFragmentManager();
			FragmentTransaction fragTrans=fManager.beginTransaction();
			// The dialog reports through handler_ModifyPsw. setCancelable(false) stops back
			// presses and outside taps from closing it.
			fragment=new DialogFragment_ModifyPsw(handler_ModifyPsw);
			fragment.setCancelable(false);
			// Added with a tag but no container, since it displays as a dialog.
			fragTrans.add(fragment, "modifyPsw").commit();
			break;
		case R.id.iv_back_perCenter:
			if (isBackEnable) {
				startActivity(new Intent(PersonalCenterActivity.this, MainActivity2.class));
				finish();
			}	
			break;
		case R.id.item_school:
			startActivity(new Intent(PersonalCenterActivity.this, ModifySchoolOrClassActivity.class).putExtra("title", "学校"));
			break;
		case R.id.item_class:
			startActivity(new Intent(PersonalCenterActivity.this, ModifySchoolOrClassActivity.class).putExtra("title", "班级"));
			break;
		case R.id.btn_loginout:
			try {
				Log.i("PersonalCenterActivity", "usernum="+Utils.sharePreGet(getApplicationContext(), "usernum"));
				String function = "AppLoginOut";
				JSONObject data = new JSONObject();
				data.put("UserNum", Utils.sharePreGet(getApplicationContext(), "usernum"));
				data.put("UserID", Utils.sharePreGet(getApplicationContext(), "userid"));
				// The machine code is a fixed literal, not read from the device.
				data.put("MachineCode", "1234455");
				new HttpPostThread(this, Configure.urlAccount, function, data, handler_Logout, true).start();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		
	}

	/**
	 * On what 0, only "psw" is removed; other stored user values remain. The login screen is
	 * opened and this one finishes. Otherwise "" + msg.obj shows the text "null" when obj is null.
	 */
	Handler handler_Logout=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what==0) {
				Utils.sharePreRemo(getApplicationContext(), "psw");
				startActivity(new Intent(PersonalCenterActivity.this, LoginActivity.class));
				finish();
			}else {
				Toast.makeText(getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
			}
			return false;
		}
	});
	
	/**
	 * On success, the dialog is closed if it is still visible. Back, password change and logout
	 * are then locked, the result panel is shown and "psw" is removed.
	 */
	Handler handler_ModifyPsw=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			try {
				if (msg.what==0) {
					if (fragment!=null&&fragment.isVisible()) {
						fragment.dismiss();
					}
					isBackEnable=false;
					item_modify_psw.setEnabled(false);
					btn_loginOut.setEnabled(false);
					tv_modifyPsw_result.setText(R.string.str_toast_changeSucc);
					parent_reset_result.setVisibility(View.VISIBLE);
					Utils.sharePreRemo(getApplicationContext(), "psw");
					final Timer timer = new Timer();
					// The TimerTask runs on the Timer's own thread after 1500 ms. It opens
					// LoginActivity, finishes this screen and then cancels the timer.
					timer.schedule(new TimerTask() {
						public void run() {
							startActivity(new Intent(PersonalCenterActivity.this, LoginActivity.class));
							finish();
							timer.cancel();
						}
					}, 1500);
				}else {
					Toast.makeText(getApplicationContext(), ""+msg.obj, Toast.LENGTH_SHORT).show();
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	});
	/**
	 * While back is enabled, back key-down returns to MainActivity2 and finishes this screen;
	 * back is consumed even when disabled; other keys reach default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isBackEnable) {
			if (keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN) {
				startActivity(new Intent(PersonalCenterActivity.this, MainActivity2.class));
				finish();
			}
		}
		return keyCode==KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
}
