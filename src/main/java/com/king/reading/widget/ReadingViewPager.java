/*
 * ViewPager that keeps a SparseArray from page position to the view handed to
 * setObjectForPosition. A later call for the same position replaces the earlier view.
 */
package com.king.reading.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

/**
 * 课文页 ViewPager，记录每个位置对应的页面视图
 */
public class ReadingViewPager extends ViewPager {

	private SparseArray<View> objs = new SparseArray<View>();

	public ReadingViewPager(Context context) {
		super(context);
	}

	public ReadingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setObjectForPosition(View view, int position) {
		objs.put(position, view);
	}
}
