/*
 * Horizontal pager: each child is sized to the whole container and laid out side by side, and the
 * scroll offset decides which child shows. A drag scrolls directly. On release, the fling velocity
 * or the nearest page picks a target, and snapToScreen animates there through the Scroller, which
 * computeScroll steps each frame. curScreen holds the current page, and the listener hears only of
 * real page changes.
 */
package com.king.reading.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分屏容器：每个子视图占满一屏，左右滑动或 snapToScreen 切换，切换后回调 OnViewChange
 */
public class ScrollLayout extends ViewGroup {

	/**
	 * Fling threshold in pixels per second, compared with the velocity that onTouchEvent computes
	 * over 1000 ms on release.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int curScreen = 0;
	private int touchSlop;
	/**
	 * downX and downY mark where the gesture began, for the intercept test. lastX is the previous
	 * x, used for step-by-step scrolling.
	 */
	private float lastX, downX, downY;
	private boolean dragging = false;
	private OnViewChangeListener listener;

	public interface OnViewChangeListener {
		public void OnViewChange(int view);
	}

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Every child gets exactly the container's size, so each page is one screen wide and
			// onLayout can place them at multiples of the width.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
				left += child.getMeasuredWidth();
			}
		}
		// This runs only when no snap is animating, so a relayout does not cut an animation short.
		// For example, curScreen 2 on a 480-wide layout scrolls to x 960.
		if (scroller.isFinished()) {
			scrollTo(curScreen * getWidth(), 0);
		}
	}

	/**
	 * 滑动到指定屏
	 */
	public void snapToScreen(int whichScreen) {
		// Clamps to a valid page. With no children the upper bound is -1, and the result becomes
		// 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration in ms equals the distance in pixels, e.g. a target 240 px away takes 240
		// ms.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		invalidate();
		// The listener fires when the snap starts, not when it ends, and only if the page actually
		// changes.
		if (whichScreen != curScreen) {
			curScreen = whichScreen;
			if (listener != null) {
				listener.OnViewChange(curScreen);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			// A touch while a snap is running is taken over at once, so the moving pages can be
			// grabbed.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// 横向移动明显大于纵向时才拦截，纵向留给子视图滚动
			float dx = Math.abs(ev.getX() - downX);
			// Intercepts only when horizontal travel exceeds the touch slop and also exceeds
			// vertical travel. lastX is reset here so scrolling starts from this point without a
			// jump.
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				dragging = true;
				lastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive delta, which scrolls toward the next page.
			int deltaX = (int) (lastX - x);
			lastX = x;
			// Clamped between the first and last page, e.g. 3 pages 480 wide allow scrollX 0 to
			// 960.
			int target = Math.max(0, Math.min(getScrollX() + deltaX, (getChildCount() - 1) * getWidth()));
			scrollTo(target, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			// Positive velocity is a rightward fling and goes back one page; negative velocity
			// goes forward. Either only applies if such a page exists.
			if (velocityX > SNAP_VELOCITY && curScreen > 0) {
				snapToScreen(curScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && curScreen < getChildCount() - 1) {
				snapToScreen(curScreen + 1);
			} else {
				// Otherwise it snaps to the nearest page by adding half a width before integer
				// division, e.g. scrollX 250 on width 480 gives (250+240)/480 = 1.
				snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
			}
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		}
		return true;
	}
}
