/*
 * Shows the current user's stored account details and links to the password-reset and phone-change
 * screens. initVariables initialises SharedPreferencesUtil, initViews sets the layout and runs
 * xUtils injection, and loadData copies the stored values into the injected text views, so
 * loadData needs both earlier steps done first.
 */
package com.zalrino.sunnytask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.king.syslearning.R;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class S_UserManageActivity extends BaseActivity {
	@ViewInject(R.id.user_name_tv)
	TextView user_name;

	@ViewInject(R.id.user_true_name_tv)
	TextView user_true_name;

	@ViewInject(R.id.user_stage)
	TextView user_stage;

	@ViewInject(R.id.user_psd_tv)
	TextView user_psd;

	@ViewInject(R.id.user_phone_tv)
	TextView user_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initVariables() {
		SharedPreferencesUtil.initPreferences(getApplicationContext());
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.s_activity_user_manage);
		((TextView) findViewById(R.id.title_tv)).setText("账号管理");
		// Injection must follow setContentView because the annotated ids are looked up in the
		// inflated layout; it also wires up the @OnClick methods below.
		ViewUtils.inject(this);
	}

	@Override
	protected void loadData() {
		user_name.setText(SharedPreferencesUtil.getUserName());
		user_true_name.setText(SharedPreferencesUtil.getTrueName());
		user_stage.setText(SharedPreferencesUtil.getUserStage());
		user_psd.setText(SharedPreferencesUtil.getPassWord());
		user_phone.setText(SharedPreferencesUtil.getSecurityPhone());
	}

	@OnClick(R.id.back_iv)
	private void back(View v) {
		finish();
	}

	@OnClick(R.id.psd)
	private void userPsd(View v) {
		Intent intent = new Intent(this, S_ResetPsdActivity.class);
		startActivity(intent);
	}

	/**
	 * Reuses S_CompleteUserInfoActivity and passes "reSetTel" under the "tag" extra for that
	 * screen to read.
	 */
	@OnClick(R.id.phone)
	private void intoSetTel(View v) {
		Intent intent = new Intent(this, S_CompleteUserInfoActivity.class);
		intent.putExtra("tag", "reSetTel");
		startActivity(intent);
	}
}
