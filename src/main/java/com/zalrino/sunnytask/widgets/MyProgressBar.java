/*
 * Shows progress as a bitmap revealed from the left in proportion to progress/max, with a centred
 * text label drawn over it. setBitMap must load the bitmap before the first onDraw, which scales
 * it once to the view's size and caches it in newPro. Every later draw clips that cached image
 * with a fresh shape sized to the current fraction. setProgress redraws at once, while setMax,
 * setpause, settextSize and Settext take effect at the next draw.
 */
package com.zalrino.sunnytask.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.View;

public class MyProgressBar extends View {
	private int max = 100;
	private int progress = 100;
	private ShapeHolder progressBg = null;
	private Bitmap bitmapPro = null;
	private Bitmap newPro = null;
	private int width = 0;
	private int height = 0;
	private int percent;
	private boolean ispause = false;
	private float textSize = 50;
	private String test = "点击更新";

	private Paint paint;

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();

	}

	/**
	 * 加载图片
	 * 
	 * @param bitMapId
	 */
	public void setBitMap(int bitMapId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// Sampling by 2 halves each side, so the decoded image has a quarter of the pixels, stored
		// at two bytes each in RGB_565.
		options.inSampleSize = 2;
		options.inJustDecodeBounds = false;
		bitmapPro = BitmapFactory.decodeResource(getResources(), bitMapId,
				options);
	}

	/**
	 * 创建进度条图片
	 * 
	 * @param bitmap
	 * @param percent
	 */
	private ShapeHolder addShapeHolder(Bitmap bitmap, float percent) {
		RectShape rect = new RectShape();
		// Only the shape width follows the fraction, and the clamped shader paints the bitmap from
		// its origin, so a 400 px image at 0.25 shows its left 100 px.
		rect.resize(bitmap.getWidth() * percent, bitmap.getHeight());
		Shader mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		ShapeDrawable drawable = new ShapeDrawable(rect);
		ShapeHolder shapeHolder = new ShapeHolder(drawable);
		shapeHolder.setX(0);
		shapeHolder.setY(0);
		Paint paint = drawable.getPaint();
		paint.setShader(mBitmapShader);
		shapeHolder.setPaint(paint);
		return shapeHolder;
	}

	/**
	 * 设置默认显示文字
	 * 
	 * @param t
	 */
	public void Settext(String t) {
		test = t;
	}

	public int getMax() {
		return max;
	}

	/**
	 * 设置是否为暂停
	 * 
	 * @param pause
	 */
	public void setpause(boolean pause) {
		this.ispause = pause;
	}

	/**
	 * 字体大小
	 * 
	 * @param textSize
	 */
	public void settextSize(float textSize) {
		this.textSize = textSize;
	}

	/**
	 * 设置最大值
	 * 
	 * @param max
	 */
	public void setMax(int max) {

		this.max = max;
	}

	/**
	 * 设置图片大小
	 * 
	 * @param w
	 * @param h
	 */
	public void setSize(int w, int h) {
		this.width = w;
		this.height = h;
	}

	/**
	 * 设置进度条图片长度
	 * 
	 * @param progress
	 */
	public void setProgress(int progress) {

		this.progress = progress;

		invalidate();
	}

	/**
	 * Returns the whole percent worked out in the last onDraw, not the raw progress value; it
	 * stays 0 until the view has drawn.
	 */
	public int getProgress() {
		return percent;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		setSize(getWidth(), getHeight());
		int wcentre = getWidth() / 2;
		int hcentre = getHeight() / 2;
		paint.setStrokeWidth(100);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		// Truncated to a whole number: progress 33 of max 200 gives 16.5, shown as 16%.
		percent = (int) (((float) this.progress / (float) this.max) * 100);
		paint.setColor(Color.parseColor("#5F5F5F"));
		// Scaled only on the first draw, to the size the view had then; later draws reuse that
		// copy.
		if (newPro == null) {
			newPro = zoomImg(bitmapPro, width, height);
		}

		progressBg = addShapeHolder(newPro, (float) progress / (float) max);

		if (progressBg != null) {
			canvas.save();
			progressBg.getShape().draw(canvas);
			canvas.restore();
		}
		// Label order matters: 0% shows the default text even when paused, pause outranks 100%,
		// and only the finished label is white. Adding half the text size to the centre line
		// places the baseline so the glyphs sit roughly centred.
		if (percent == 0) {
			float textwidth = paint.measureText(test);
			canvas.drawText(test, wcentre - textwidth / 2, hcentre + textSize
					/ 2, paint);
		} else if (ispause) {
			float textwidth = paint.measureText("继续");
			canvas.drawText("继续", wcentre - textwidth / 2, hcentre + textSize
					/ 2, paint);
		} else if (percent == 100) {
			paint.setColor(Color.WHITE);
			float textwidth = paint.measureText("完成");
			canvas.drawText("完成", wcentre - textwidth / 2, hcentre + textSize
					/ 2, paint);
		} else {
			float textwidth = paint.measureText(percent + "%");
			canvas.drawText(percent + "%", wcentre - textwidth / 2, hcentre
					+ textSize / 2, paint);
		}
	}

	/**
	 * 重新设置位图的大小
	 * 
	 * @param bm
	 * @param newWidth
	 * @param newHeight
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				true);
		return newbm;
	}
}
