/*
 * Guide screen built entirely in code: a GuideViewPager whose adapter makes one page per entry of
 * TITLES, each with that entry's colour, title and text. Pages are created and added when the
 * pager asks for them and removed when it drops them. The last page also carries a button that
 * opens S_LoginActivity and finishes this activity.
 */
package com.zalrino.sunnytask.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrino.sunnytask.widgets.GuideViewPager;

/**
 * First-run guide (S_LaunchActivity opens it while the launch count is 0): a few pages, the last
 * one leads to S_LoginActivity.
 */
public class S_GuideActivity extends BaseActivity {

	/**
	 * TITLES, TEXTS and COLORS are read by the same index, so all three need the same length; the
	 * page count comes from TITLES.
	 */
	private static final String[] TITLES = { "任务", "同步", "趣配音" };
	private static final String[] TEXTS = { "按时完成老师布置的预习和作业，查看报告，消灭错题",
			"课本点读、跟读和角色扮演，随时同步学习", "给精彩视频配音，分享你的作品" };
	private static final int[] COLORS = { 0xFF3FA9F5, 0xFF64A935, 0xFFF5A623 };

	@Override
	protected void initVariables() {

	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		GuideViewPager pager = new GuideViewPager(this, null);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return TITLES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so matching is by
				// identity.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = createPage(position);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		setContentView(pager);
	}

	private View createPage(int position) {
		float density = getResources().getDisplayMetrics().density;
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		page.setGravity(Gravity.CENTER);
		page.setBackgroundColor(COLORS[position]);
		// 30 dp in pixels, e.g. 90 on a density-3 screen. The text gets half of it above and all
		// of it below.
		int pad = (int) (30 * density);
		page.setPadding(pad, pad, pad, pad);

		TextView title = new TextView(this);
		title.setText(TITLES[position]);
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
		title.setGravity(Gravity.CENTER);
		page.addView(title);

		TextView text = new TextView(this);
		text.setText(TEXTS[position]);
		text.setTextColor(Color.WHITE);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		text.setGravity(Gravity.CENTER);
		text.setPadding(0, pad / 2, 0, pad);
		page.addView(text);

		// Only the final page gets the start button.
		if (position == TITLES.length - 1) {
			Button start = new Button(this);
			start.setText("立即体验");
			start.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(S_GuideActivity.this, S_LoginActivity.class));
					// Finishing takes the guide off the back stack, so pressing Back from login
					// does not return here.
					finish();
				}
			});
			page.addView(start);
		}
		return page;
	}

	@Override
	protected void loadData() {

	}
}
