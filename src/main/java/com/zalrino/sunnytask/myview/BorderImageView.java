/*
 * Draws a grey 2dp border on top of the image: each constructor sets up the paint once, and the
 * rectangle is stroked after the normal image drawing.
 */
package com.zalrino.sunnytask.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with a thin grey border (question pictures).
 */
public class BorderImageView extends ImageView {

	private Paint paint = new Paint();

	public BorderImageView(Context context) {
		super(context);
		init();
	}

	public BorderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BorderImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.parseColor("#DDDDDD"));
		// Multiplying by density turns 2dp into pixels, for example 6px on a density-3 screen.
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A stroke straddles its path, so the rectangle is inset by half the width to keep the
		// whole line inside the view; at 6px the rectangle runs from 3 to the width minus 3.
		float half = paint.getStrokeWidth() / 2;
		canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
	}
}
