/*
 * Draws itself in onDraw as a grey track with a green fill proportional to progress and the
 * percentage centred in white; setProgress changes the value and triggers the redraw.
 */
package com.king.reading.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水平进度条，进度 0-100，中间显示百分比
 */
public class MyProgressBar_Horizontal extends View {

	private int progress = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyProgressBar_Horizontal(Context context) {
		this(context, null);
	}

	public MyProgressBar_Horizontal(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		// Clamped, so 150 draws as 100 and -5 as 0.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		paint.setColor(Color.parseColor("#DDDDDD"));
		canvas.drawRect(0, 0, w, h, paint);
		paint.setColor(Color.parseColor("#4CB848"));
		// At width 300 and progress 40, the fill is 120 px wide.
		canvas.drawRect(0, 0, w * progress / 100f, h, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(h * 0.7f);
		String text = progress + "%";
		// ascent is negative, so this baseline centres the text vertically; the text size is 70%
		// of the view height.
		canvas.drawText(text, (w - paint.measureText(text)) / 2, (h - paint.ascent() - paint.descent()) / 2, paint);
	}
}
