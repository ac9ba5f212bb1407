/*
 * Clickable view that draws an orange arc over its background to show progress out of max. setMax
 * and setProgress store the value and invalidate, and onDraw turns progress/max into a sweep angle
 * that starts at twelve o'clock.
 */
package com.king.reading.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带进度的按钮：背景为按钮图片，进度以圆弧画在背景之上(progress/max)。
 */
public class ProgressButton extends View {

	private int max = 100;
	private int progress = 0;
	private Paint paint;
	private RectF oval = new RectF();

	public ProgressButton(Context context) {
		this(context, null);
	}

	public ProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.parseColor("#FF9900"));
		setClickable(true);
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn for a zero or negative max, which also keeps the division below from
		// dividing by zero, or for zero or negative progress.
		if (max <= 0 || progress <= 0) {
			return;
		}
		// The stroke is a twelfth of the shorter side, e.g. 8 px for a 96×120 view. The oval is
		// inset by half a stroke so the line stays inside the view.
		float stroke = Math.min(getWidth(), getHeight()) / 12f;
		paint.setStrokeWidth(stroke);
		// Progress is capped at max, so progress 30 of 120 sweeps 90 degrees, and any value above
		// max draws a full circle.
		oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
		// 从12点方向顺时针画
		canvas.drawArc(oval, -90, 360f * Math.min(progress, max) / max, false, paint);
	}
}
