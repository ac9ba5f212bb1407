/*
 * Tells the pull layout whether the list sits at its top or bottom edge; an empty list allows both
 * directions.
 */
package com.zalrino.sunnytask.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView for S_PullToRefreshLayout: pull down at its top, pull up at its bottom.
 */
public class S_PullableListView extends ListView implements S_Pullable {

	public S_PullableListView(Context context) {
		super(context);
	}

	public S_PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public S_PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		if (getCount() == 0) {
			return true;
		}
		View first = getChildAt(0);
		// Counts as at the top only when the first item is showing and its top is not above the
		// top padding.
		return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= getPaddingTop();
	}

	@Override
	public boolean canPullUp() {
		if (getCount() == 0) {
			return true;
		}
		// Child indexes count from the first visible item: if positions 5 to 12 are on screen, the
		// last one is child 7.
		View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
		return getLastVisiblePosition() == getCount() - 1 && last != null
				&& last.getBottom() <= getMeasuredHeight() - getPaddingBottom();
	}
}
