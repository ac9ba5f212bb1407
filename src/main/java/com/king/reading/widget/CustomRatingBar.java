/*
 * Lays out five star images in one row and fills them from a 0-100 score. setRating1 and
 * setRating2 each map the score to a star value using different thresholds, then set each star to
 * whole, half or empty. onMeasure makes every star a square as tall as the view, and onLayout
 * spaces the stars evenly across the width.
 */
package com.king.reading.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.king.syslearning.R;

/****************************************************
 * 模块 ：自定义评分栏
 * 功能 ：进行评分栏显示并计算评分.
 *****************************************************/
public class CustomRatingBar extends ViewGroup {
	private final String TAG = "CustomRatingBar";
	private ImageView[] stars;

	private Context context;

	private float layoutWidth = 0.0f;

	private float layoutHeight = 0.0f;

	private float layoutMargin = 0.0f;

	private int numStars = 5;

	public CustomRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// ViewGroups skip their own drawing by default, and this turns it back on.
		this.setWillNotDraw(false);
		this.initialize();

		this.requestLayout();
	}

	/**
	 * initialize:初始化动态布局评分栏.
	 */
	private void initialize() {
		stars = new ImageView[numStars];
		for (int i = 0; i < stars.length; i++) {
			stars[i] = new ImageView(context);
			stars[i].setBackgroundResource(R.drawable.icon_empty_star);
			this.addView(stars[i]);
		}
	}

	/**
	 * setRating1:设置评分(以百分制为主). 评分一
	 *
	 * @param x 百分制分数
	 */
	public void setRating1(float x) {
		// A score that matches no branch, such as NaN, leaves score at 0 and shows five empty
		// stars.
		float score = 0.0f;
		if (x < 60) {
			score = 3.0f;
		} else if (x >= 60 && x < 70) {
			score = 3.5f;
		} else if (x >= 70 && x < 80) {
			score = 4.0f;
		} else if (x >= 80 && x < 90) {
			score = 4.5f;
		} else if (x >= 90) {
			score = 5.0f;
		}
		// Each star takes one point. For 3.5 the running values are 2.5, 1.5 and 0.5, giving three
		// whole stars, then -0.5 for a half star and -1.5 for an empty one.
		for (int i = 0; i < stars.length; i++) {
			score -= 1.0f;
			if (score >= 0)
				stars[i].setBackgroundResource(R.drawable.icon_whole_star);
			else if (score < 0 && score >= -0.5f)
				stars[i].setBackgroundResource(R.drawable.icon_half_star);
			else
				stars[i].setBackgroundResource(R.drawable.icon_empty_star);
		}

		this.requestLayout();
	}

	/**
	 * setRating2:设置评分(以百分制为主). 评分二
	 *
	 * @param x 百分制分数
	 */
	public void setRating2(float x) {
		// Only whole values are produced here, so no half star is shown.
		float score = 0.0f;
		if (x < 40) {
			score = 1.0f;
		} else if (x >= 40 && x < 60) {
			score = 2.0f;
		} else if (x >= 60 && x < 70) {
			score = 3.0f;
		} else if (x >= 70 && x < 90) {
			score = 4.0f;
		} else if (x >= 90) {
			score = 5.0f;
		}
		for (int i = 0; i < stars.length; i++) {
			score -= 1.0f;
			if (score >= 0)
				stars[i].setBackgroundResource(R.drawable.icon_whole_star);
			else if (score < 0 && score >= -0.5f)
				stars[i].setBackgroundResource(R.drawable.icon_half_star);
			else
				stars[i].setBackgroundResource(R.drawable.icon_empty_star);
		}

		this.requestLayout();
	}

	/*
	 * @see android.view.ViewGroup#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		/*
		 * 1 得到自己的视图的宽高，也就是设置给ViewGroup的。 2
		 * 遍历所有子View,设置子View在ViewGroup的宽高。 3 调用子View的Measure方法。
		 */
		Log.i(TAG, "***** onMeasure start *****");
		final int count = getChildCount();
		Log.i(TAG, "the size of this ViewGroup is ----> " + count);

		layoutWidth = MeasureSpec.getSize(widthMeasureSpec);
		layoutHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Spreads the width left after five height-sized squares over four gaps: width 300 and
		// height 40 give a margin of 25. A width under five times the height makes the margin
		// negative, and the stars then overlap.
		layoutMargin = (layoutWidth - numStars * layoutHeight)
				/ (numStars - 1);
		Log.i(TAG, "**** specSize_Widht " + layoutWidth + " * specSize_Heigth   *****" + layoutHeight);

		// 设置ViewGroup的宽高。
		setMeasuredDimension((int) layoutWidth, (int) layoutHeight);
		// 遍历所有子View,设置子View在ViewGroup的宽高。
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// 设置子View在ViewGroup的宽高。
			LayoutParams lp = new LayoutParams((int) layoutHeight, (int) layoutHeight);
			// The params must be set before measureChild, which builds the child's measure specs
			// from them.
			child.setLayoutParams(lp);
			// 调用子View的Measure方法。
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
		}
	}

	/*
	 * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		/*
		 * 布局ViewGroup子View的方法。
		 */
		Log.i(TAG, "**** onLayout start ****");
		// 得到子View的总个数
		final int count = getChildCount();
		int totaltop = 0;
		int totalLeft = 0;

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);

			// With the example above the stars start at 0, 65, 130, 195 and 260, so the last one
			// ends at the right edge.
			totalLeft = (int) (i * (child.getMeasuredWidth() + layoutMargin));
			Log.i(TAG, "**** MeasuredWidth ****" + child.getMeasuredWidth());
			Log.i(TAG, "**** MeasuredHeight ****" + child.getMeasuredHeight());
			// 取得子View的Measured 宽高。
			child.layout(totalLeft, totaltop, totalLeft + child.getMeasuredWidth(), totaltop
					+ child.getMeasuredHeight());
		}
	}
}
