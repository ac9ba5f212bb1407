/*
 * Keeps a header view that is not one of the list's children: it is measured and laid out
 * alongside the list and drawn over the rows in dispatchDraw when visible. Every scroll and layout
 * recomputes the header from the first visible position. The adapter, which must implement
 * HeaderAdapter, says whether to hide the header, pin it or push it up, and it fills in the
 * header's content and alpha. A touch that starts on the visible header is taken from the list for
 * the whole gesture and becomes a header click when released inside it.
 */
package com.king.reading.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.king.syslearning.R;

/**
 * 可展开列表，当前分组的标题固定在顶部；下一组到达时把它推上去。
 * 点击固定标题：展开/收起该组；headerType 1 的标题带勾选框，点勾选框交给 headerViewClickCheck。
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	/**
	 * Implemented by the list's adapter; setAdapter casts the adapter to this type, so an adapter
	 * that lacks it throws ClassCastException.
	 */
	public interface HeaderAdapter {
		/** 0 不显示，1 固定在顶部，2 被下一组推上去 */
		public int getHeaderState(int groupPosition, int childPosition);

		/**
		 * alpha runs from 0 to 255: it is 255 while the header is pinned and falls as the header
		 * is pushed off.
		 */
		public void configureHeader(View header, int groupPosition, int childPosition, int alpha);

		public void setGroupClickStatus(int groupPosition, int status);

		public int getGroupClickStatus(int groupPosition);

		public void headerViewClickCheck(int groupPosition, int childPosition);
	}

	private View headerView;
	private int headerType = 0;
	private boolean headerVisible = false;
	private HeaderAdapter headerAdapter;
	private boolean headerTouched = false;

	public PinnedHeaderExpandableListView(Context context) {
		this(context, null);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	/**
	 * @param view 与分组行相同布局的标题
	 * @param type 0 普通标题，1 带勾选框(iv_ck_stair_checkbox)的标题
	 */
	public void setHeaderView(View view, int type) {
		headerView = view;
		headerType = type;
		if (view.getLayoutParams() == null) {
			// measureChild reads the view's layout params, so a view without any would fail during
			// measurement.
			view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		headerAdapter = (HeaderAdapter) adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			// The header is not added as a child, so it is measured here by hand with the list's
			// own specs.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	private void configureHeaderView(int position) {
		if (headerView == null || headerAdapter == null || getChildCount() == 0) {
			headerVisible = false;
			return;
		}
		// The flat position is turned into group and child indexes; child is -1 when the row is
		// the group row itself.
		long packed = getExpandableListPosition(position);
		int group = getPackedPositionGroup(packed);
		int child = getPackedPositionChild(packed);
		if (group < 0) {
			headerVisible = false;
			return;
		}
		int height = headerView.getHeight();
		switch (headerAdapter.getHeaderState(group, child)) {
		case 0:
			headerVisible = false;
			break;
		case 1:
			headerAdapter.configureHeader(headerView, group, child, 255);
			if (headerView.getTop() != 0) {
				headerView.layout(0, 0, headerView.getMeasuredWidth(), height);
			}
			headerVisible = true;
			break;
		case 2:
			// 当前组最后一项的底边把标题往上推
			int bottom = getChildAt(0).getBottom();
			// A header 60 px high with the first row's bottom at 45 gives y = -15 and alpha 255 *
			// 45 / 60 = 191. Once the bottom reaches 60 or more, the header sits at 0 with full
			// alpha.
			int y = bottom < height ? bottom - height : 0;
			// height is 0 before the header's first layout, so full alpha is used then instead of
			// dividing by zero.
			int alpha = height > 0 ? 255 * (height + y) / height : 255;
			headerAdapter.configureHeader(headerView, group, child, alpha);
			if (headerView.getTop() != y) {
				headerView.layout(0, y, headerView.getMeasuredWidth(), height + y);
			}
			headerVisible = true;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			// Drawn last so the header covers the rows beneath it.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		configureHeaderView(firstVisibleItem);
		// invalidate makes dispatchDraw repaint the header at its new position and alpha.
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Uses the header's current top, which is negative while the header is being pushed up.
		boolean inHeader = headerVisible && ev.getY() >= headerView.getTop() && ev.getY() <= headerView.getBottom();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			headerTouched = inHeader;
			if (headerTouched) {
				// Returning true takes the whole gesture, so the list neither scrolls nor clicks a
				// row while the touch started on the header.
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (headerTouched) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (headerTouched) {
				headerTouched = false;
				// Lifting outside the header still ends the gesture but fires no click.
				if (inHeader) {
					onHeaderClick(ev.getX(), ev.getY() - headerView.getTop());
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (headerTouched) {
				headerTouched = false;
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void onHeaderClick(float x, float y) {
		// The group is found again from the first visible position, the same position
		// configureHeaderView used for the header being shown.
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int group = getPackedPositionGroup(packed);
		int child = getPackedPositionChild(packed);
		if (group < 0) {
			return;
		}
		// Checkbox taps are routed to the adapter only for type 1 headers; a tap anywhere else on
		// the header, or on a type 0 header, toggles the group.
		if (headerType == 1 && isInView(headerView.findViewById(R.id.iv_ck_stair_checkbox), x, y)) {
			headerAdapter.headerViewClickCheck(group, child);
			return;
		}
		// 与分组行的点击一致：1 表示下次展开，0 表示下次收起
		if (isGroupExpanded(group)) {
			collapseGroup(group);
			headerAdapter.setGroupClickStatus(group, 1);
		} else {
			expandGroup(group);
			headerAdapter.setGroupClickStatus(group, 0);
		}
		// setSelectedGroup scrolls the group's row to the top, so the list matches the header
		// after expanding or collapsing.
		setSelectedGroup(group);
	}

	/**
	 * (x, y) 为标题内坐标
	 */
	private boolean isInView(View v, float x, float y) {
		if (v == null) {
			return false;
		}
		int left = 0, top = 0;
		View p = v;
		// Sums the offsets from v up to the header to get v's box in header coordinates. A
		// checkbox at left 200 inside a row at left 10 is tested from x = 210 to 210 plus its
		// width.
		while (p != null && p != headerView) {
			left += p.getLeft();
			top += p.getTop();
			p = (View) p.getParent();
		}
		return x >= left && x <= left + v.getWidth() && y >= top && y <= top + v.getHeight();
	}
}
