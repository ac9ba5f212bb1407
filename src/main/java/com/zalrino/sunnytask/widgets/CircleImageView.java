/*
 * Clips the ImageView's normal drawing to the largest circle centred in the view, so the image is
 * cut to a circle while ImageView still handles the scaling.
 */
package com.zalrino.sunnytask.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image cut to a circle (avatar).
 */
public class CircleImageView extends ImageView {

	/**
	 * Reused and reset on each draw rather than allocated inside onDraw.
	 */
	private Path path = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		path.reset();
		// The radius is half the shorter side, e.g. a 200×120 view gives radius 60 centred at
		// (100, 60).
		float r = Math.min(getWidth(), getHeight()) / 2f;
		path.addCircle(getWidth() / 2f, getHeight() / 2f, r, Path.Direction.CW);
		// save and restore confine the clip to this one draw.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
