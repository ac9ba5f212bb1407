/*
 * Shows the user agreement text from a string resource on a single page. The back icon and the
 * hardware Back key both just finish it, so it returns to the screen that opened it.
 */
package com.king.reading.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.syslearning.R;

/**
 * 用户协议（注册页的协议链接打开）
 */
public class AgreementActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_back;
	private TextView tv_agreement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		iv_back = (ImageView) findViewById(R.id.iv_back_agreement);
		tv_agreement = (TextView) findViewById(R.id.tv_agreement);
		tv_agreement.setText(R.string.agreement_text);
		iv_back.setOnClickListener(this);
	}

	/**
	 * Back only closes this page (not the double-press exit of BaseActivity).
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		// Other keys are reported as unhandled without calling the superclass, so BaseActivity's
		// key handling never runs on this page.
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back_agreement) {
			finish();
		}
	}
}
