/*
 * Shows one help question and its answer from HelpWord, picked by the "item" index in the intent,
 * under the help-centre title.
 */
package com.zalrino.sunnytask.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.king.syslearning.R;
import com.zalrino.sunnytask.utils.HelpWord;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 答案详解
 */
public class S_AnswerActivity extends BaseActivity {

	@ViewInject(R.id.ask_tv)
	TextView ask_tv;
	@ViewInject(R.id.answer_tv)
	TextView answer_tv;

	@ViewInject(R.id.call_we)
	LinearLayout callLL;

	private HelpWord hw;

	@Override
	protected void initVariables() {

	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.s_activity_answer);
		ViewUtils.inject(this);
		hw = HelpWord.getHelpword();
		// A missing extra falls back to 0, the first entry; asklist and answerlist are read at the
		// same index, so they must line up.
		int item = getIntent().getIntExtra("item", 0);
		ask_tv.setText(hw.asklist.get(item));
		// A leading newline sets the answer apart from the question.
		answer_tv.setText("\n" + hw.answerlist.get(item));
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("帮助中心");
	}

	@Override
	protected void loadData() {
	}

	@OnClick(R.id.back)
	private void back(View v) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen, and the key is still passed on to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
