/*
 * Draws page-indicator dots over a ViewPager. draw lets the pager paint its pages first, then
 * drawCycle paints one dot per adapter page near the bottom. The current page's dot is larger and
 * fully opaque.
 */
package com.zalrino.sunnytask.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class GuideViewPager extends ViewPager {

	private Context context;
	private Paint paint;

	public GuideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		paint = new Paint();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		drawCycle(canvas);
	}

	private void drawCycle(Canvas canvas) {
		canvas.save();
		// The pager's canvas is in scrolled coordinates, so shifting by the scroll offset keeps
		// the dots fixed on screen while pages slide; restore undoes the shift.
		canvas.translate(getScrollX(), getScrollY());
		int count = 0;
		if (null != getAdapter()) {
			count = getAdapter().getCount();
		}
		// With no adapter or fewer than two pages no dots are drawn, and the early return still
		// restores the saved canvas.
		if (count < 2) {
			canvas.restore();
			return;
		}

		int select = getCurrentItem();

		float density = getContext().getResources().getDisplayMetrics().density;
		int radius = (int) (getWidth() / 80f);
		int interval = radius * 2;
		// Dots of diameter 2r are spaced 2r apart and centred as a group; at width 800 with 3
		// pages, r is 10, x is (800-60-40)/2 = 350 and the centres fall at 360, 400 and 440.
		int x = (getWidth() - count * radius * 2 - (count - 1) * interval) / 2;
		int y = (int) (getHeight() * 0.95f);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < count; i++) {
			if (select == i) {
				paint.setColor(Color.rgb(255, 255, 255));
				canvas.drawCircle(x + radius + (radius * 2 + interval) * i, y,
						radius * 1.2f, paint);
			} else {
				paint.setColor(Color.rgb(255, 255, 255));
				paint.setAlpha(50);
				canvas.drawCircle(x + radius + (radius * 2 + interval) * i, y,
						radius, paint);
			}
		}
		canvas.restore();
	}
}
