/*
 * Shows the customer-service contact page under its title; the back button only closes it.
 */
package com.zalrino.sunnytask.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.king.syslearning.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 联系客服页面
 */
public class S_CallWeActivity extends BaseActivity {

	@Override
	protected void initVariables() {

	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_callwe);
		// Injection is needed here so the @OnClick back method gets bound.
		ViewUtils.inject(this);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("联系客服");
	}

	@OnClick(R.id.back)
	private void back(View v) {
		finish();
	}

	@Override
	protected void loadData() {
	}

}
