package com.zalrino.sunnytask.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round button (its background is the icon) with a progress ring drawn over it, e.g. the
 * recording time of a read-aloud question.
 */
public class ProgressButton extends View {

	private int max = 100;
	private int progress = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public ProgressButton(Context context) {
		super(context);
		init();
	}

	public ProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.parseColor("#64A935"));
		paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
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
		if (max <= 0 || progress <= 0) {
			return;
		}
		float half = paint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2 + half;
		float top = (getHeight() - size) / 2 + half;
		oval.set(left, top, left + size - 2 * half, top + size - 2 * half);
		float sweep = 360f * Math.min(progress, max) / max;
		canvas.drawArc(oval, -90, sweep, false, paint);
	}
}
