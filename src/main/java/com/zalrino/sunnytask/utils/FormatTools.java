/*
 * Turns any Drawable into a Bitmap. A BitmapDrawable hands back its own bitmap; anything else is
 * painted onto a new ARGB_8888 bitmap of its intrinsic size.
 */
package com.zalrino.sunnytask.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片格式转换
 */
public class FormatTools {

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without a size, such as a color, report -1. Clamping to 1 keeps createBitmap
		// from getting a zero or negative size.
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
