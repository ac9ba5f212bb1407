/*
 * Runs a two-step password reset. The first fragment calls showFragment with a bundle holding the
 * phone number and verification code. The second calls resetPsw with the new password, which posts
 * AppResetPassWord through HttpPostThread to resetHandler. Both fragments live in one container
 * and are hidden and shown rather than replaced; isFirstShowing records which step is on screen,
 * so back steps from the second to the first before finishing. On success the stored password is
 * removed and LoginActivity opens with the same bundle.
 */
package com.king.reading.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.king.reading.fragment.Fragment_GetbackPsw_First;
import com.king.reading.fragment.Fragment_GetbackPsw_Second;
import com.king.reading.util.Configure;
import com.king.reading.util.HttpPostThread;
import com.king.reading.util.Utils;
import com.king.syslearning.R;

import org.json.JSONObject;

public class GetbackPswActivity extends BaseActivity implements View.OnClickListener,Fragment_GetbackPsw_First.ShowNextFragment,Fragment_GetbackPsw_Second.ResetPswEvent {
	private ImageView iv_back;
	private FragmentManager fragMag;
	private Bundle bundle;
	private Fragment_GetbackPsw_First  first;
	private Fragment_GetbackPsw_Second second;
	private boolean isFirstShowing=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getback_psw);
		iv_back=(ImageView) findViewById(R.id.iv_back_getBackPsw);
		fragMag=this.getFragmentManager();
		// Only a fresh start adds the first step. After recreation the FragmentManager restores
		// the fragments, and first, second and bundle are taken back from the saved state.
		if(savedInstanceState==null){
			first=new Fragment_GetbackPsw_First();
			FragmentTransaction fragTrans=fragMag.beginTransaction();
			fragTrans.add(R.id.parent_layout, first, "currentFragment");
			fragTrans.commit();
		}else{
			first=(Fragment_GetbackPsw_First) fragMag.getFragment(savedInstanceState, "first");
			second=(Fragment_GetbackPsw_Second) fragMag.getFragment(savedInstanceState, "second");
			bundle=savedInstanceState.getBundle("bundle");
		}
		
		
		
		iv_back.setOnClickListener(this);	
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putFragment stores a reference to each fragment that exists so onCreate can look it up
		// again; bundle is saved too because resetPsw and the login intent read it.
		if(first!=null){
			fragMag.putFragment(outState, "first", first);
		}
		if(second!=null){
			fragMag.putFragment(outState, "second", second);
		}
		outState.putBundle("bundle", bundle);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_getBackPsw:
			setBack();			
			break;
		default:
			break;
		}		
	}
	
	private void setBack(){
		if(isFirstShowing){
			this.finish();
		}else{
			FragmentTransaction fragTrans=fragMag.beginTransaction();
			// second is non-null here, since isFirstShowing only becomes false in showFragment,
			// which creates it.
			fragTrans.hide(second);
			// If first is missing, a new instance is added.
			if(first==null){
				first=new Fragment_GetbackPsw_First();
				fragTrans.add(R.id.parent_layout, first, "currentFragment");
			}else{
				fragTrans.show(first);
			}
			fragTrans.commit();
			isFirstShowing=true;	
			
			// Clears the first fragment's code field, so the code must be entered again after
			// stepping back.
			first.clearVerfyCode();
		}
	}

	@Override
	public void showFragment(Bundle bundle) {
		// Kept for resetPsw, which reads username and verifyCode from it, and for the login intent
		// on success.
		this.bundle=bundle;
		isFirstShowing=false;
		FragmentTransaction fragTrans=fragMag.beginTransaction();
		fragTrans.hide(first);
		// A second fragment created earlier is shown again with its state instead of being
		// rebuilt.
		if(second==null){
			second=new Fragment_GetbackPsw_Second();
			fragTrans.add(R.id.parent_layout, second, "currentFragment");
		}else{
			fragTrans.show(second);
		}		
		fragTrans.commit();		
	}

	@Override
	public void resetPsw(String str_psw) throws Exception{
		// Requires showFragment to have set bundle first; JSON errors propagate to the calling
		// fragment.
		String function = "AppResetPassWord";
		JSONObject data = new JSONObject();
		data.put("TelePhone", bundle.getString("username"));
		data.put("PassWord", str_psw);
		data.put("MessageCode", bundle.getString("verifyCode"));
		new HttpPostThread(GetbackPswActivity.this, Configure.urlAccount, function, data, resetHandler, true).start();	
		
	}

	

	
	Handler resetHandler=new Handler(new Handler.Callback() {	
		@Override
		public boolean handleMessage(Message msg) {
			
			// what 0 is success; any other code shows the server text carried in msg.obj.
			if(msg.what==0){
				Toast.makeText(getApplicationContext(), R.string.str_toast_resetSucc, Toast.LENGTH_SHORT).show();
				//重置密码成功，将旧密码信息删除，并返回到登录界面
				Utils.sharePreRemo(getApplicationContext(), "psw");
				Intent i=new Intent(GetbackPswActivity.this, LoginActivity.class);
				i.putExtras(bundle);
				startActivity(i);
				GetbackPswActivity.this.finish();
			}else{
				Toast.makeText(getApplicationContext(), msg.obj+"", Toast.LENGTH_SHORT).show();
			}
			
			return false;
		}
	});
	
	
	
	/**
	 * 拦截返回键的点击事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK	&& event.getAction() == KeyEvent.ACTION_DOWN) {
			setBack();
			return true;
		}
		// Only back is consumed; other keys reach default handling. Back steps back to the first
		// fragment before finishing.
		return super.onKeyDown(keyCode, event);
	}
}
