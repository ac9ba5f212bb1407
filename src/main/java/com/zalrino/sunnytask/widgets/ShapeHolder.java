/*
 * Pairs a ShapeDrawable with an x, a y and a Paint. Only the shape can be read back; the other
 * values are only stored through their setters.
 */
package com.zalrino.sunnytask.widgets;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;

/**
 * A ShapeDrawable with a position and paint (used by MyProgressBar).
 */
public class ShapeHolder {

	private float x = 0;
	private float y = 0;
	private ShapeDrawable shape;
	private Paint paint;

	public ShapeHolder(ShapeDrawable shape) {
		this.shape = shape;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	public ShapeDrawable getShape() {
		return shape;
	}
}
