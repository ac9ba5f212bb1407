package com.zalrino.sunnytask.myview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * ViewPager for the question pages: a transition effect (only Standard, the plain slide), optional
 * fading of the pages while sliding, and a callback with the slide offset.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard
	}

	public interface SlideCallback {
		void callback(int state, float progress);
	}

	private TransitionEffect mEffect = TransitionEffect.Standard;
	private boolean mFadeEnabled = false;
	private SlideCallback mSlideCallback;

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}

	public void setSlideCallback(SlideCallback slideCallback) {
		mSlideCallback = slideCallback;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		if (mFadeEnabled && getWidth() > 0) {
			// Each page fades by its distance from the visible area.
			for (int i = 0; i < getChildCount(); i++) {
				View page = getChildAt(i);
				float distance = Math.abs(page.getLeft() - getScrollX()) / (float) getWidth();
				page.setAlpha(Math.max(0f, 1f - distance));
			}
		}
		if (mSlideCallback != null) {
			mSlideCallback.callback(position, offset);
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}

	/**
	 * Scroller whose page animation lasts a fixed time (setmDuration, ms).
	 */
	public class FixedSpeedScroller extends Scroller {

		private int mDuration = 250;

		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		public void setmDuration(int duration) {
			mDuration = duration;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}
	}
}
