/*
 * Builds the help screen in code: a white vertical root with a blue title bar above a ListView
 * that HelpAdapter fills from HelpWord's asklist. The back label finishes the activity.
 */
package com.zalrino.sunnytask.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrino.sunnytask.adapter.HelpAdapter;
import com.zalrino.sunnytask.utils.HelpWord;

/**
 * 帮助中心: the HelpWord questions; a tap (HelpAdapter) opens S_AnswerActivity with its answer.
 */
public class S_HelpActivity extends BaseActivity {

	@Override
	protected void initVariables() {

	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		float density = getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout titleBar = new LinearLayout(this);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		titleBar.setBackgroundColor(Color.parseColor("#3FA9F5"));
		titleBar.setPadding(0, (int) (25 * density), 0, 0); // under the translucent status bar
		TextView back = new TextView(this);
		back.setText("返回");
		back.setTextColor(Color.WHITE);
		// 15 dp on each side widens the label's tap area.
		back.setPadding((int) (15 * density), 0, (int) (15 * density), 0);
		back.setGravity(Gravity.CENTER_VERTICAL);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = new TextView(this);
		title.setText("帮助中心");
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setGravity(Gravity.CENTER);
		// The back label and the title share a 48 dp height, so their text lines up vertically.
		titleBar.addView(back, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				(int) (48 * density)));
		// Weight 1 lets the title take all the width that the back label and spacer leave over.
		titleBar.addView(title, new LinearLayout.LayoutParams(0, (int) (48 * density), 1));
		// keeps the title centred
		titleBar.addView(new View(this), new LinearLayout.LayoutParams((int) (60 * density), 1));
		root.addView(titleBar);

		ListView listView = new ListView(this);
		// The questions come from the HelpWord singleton, whose asklist is passed to the adapter
		// directly.
		listView.setAdapter(new HelpAdapter(this, HelpWord.getHelpword().asklist));
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		setContentView(root);
	}

	@Override
	protected void loadData() {

	}
}
