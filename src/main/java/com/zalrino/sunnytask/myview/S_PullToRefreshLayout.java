/*
 * Intercepts touches in dispatchTouchEvent and turns vertical finger movement into a pull-down or
 * pull-up offset; onLayout then moves the head, content and foot by those offsets. A state field
 * lets only an idle layout start a new pull. release chooses between refresh, load more and
 * snapping back, and the finish methods post a delayed reset to idle. The caller must answer each
 * onRefresh or onLoadMore with the matching finish call, or the layout stays busy and refuses new
 * pulls.
 */
package com.zalrino.sunnytask.myview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds a head text, the pullable content (an S_Pullable child from the layout) and a foot text.
 * Pulling the content down at its top past a threshold calls onRefresh; pulling it up at its
 * bottom calls onLoadMore. refreshFinish / loadmoreFinish (0 ok, 1 failed, 2 no more) show the
 * result briefly and close the head / foot.
 */
public class S_PullToRefreshLayout extends RelativeLayout {

	public interface OnRefreshListener {
		void onRefresh(S_PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(S_PullToRefreshLayout pullToRefreshLayout);
	}

	/**
	 * INIT accepts pulls, REFRESHING and LOADING wait for a finish call, and DONE shows the result
	 * until hide runs.
	 */
	private static final int INIT = 0;
	private static final int REFRESHING = 1;
	private static final int LOADING = 2;
	private static final int DONE = 3;

	private int state = INIT;
	private OnRefreshListener mListener;
	private TextView headView;
	private TextView footView;
	private View pullableView;
	/**
	 * Pixel offsets of the content's downward and upward shift; at most one of them is ever
	 * nonzero.
	 */
	private float pullDownY = 0;
	private float pullUpY = 0;
	private float lastY;
	private boolean pulling;
	private boolean childCanceled;
	private float threshold;
	private Handler handler = new Handler();

	/**
	 * Runs one second after a finish call: it returns to INIT and lays the content back out at its
	 * rest position.
	 */
	private Runnable hide = new Runnable() {
		@Override
		public void run() {
			state = INIT;
			pullDownY = 0;
			pullUpY = 0;
			requestLayout();
		}
	};

	public S_PullToRefreshLayout(Context context) {
		super(context);
		init(context);
	}

	public S_PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public S_PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// 60dp in pixels. Because moves are halved, the finger must travel twice this far, for
		// example 240px at density 2.
		threshold = 60 * context.getResources().getDisplayMetrics().density;
		headView = makeText(context, "下拉刷新");
		footView = makeText(context, "上拉加载更多");
		addView(headView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private TextView makeText(Context context, String text) {
		TextView tv = new TextView(context);
		int pad = (int) (15 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(0, pad, 0, pad);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		tv.setText(text);
		return tv;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** Ends a pull-down refresh: 0 succeeded, otherwise failed. */
	public void refreshFinish(int refreshResult) {
		headView.setText(refreshResult == 0 ? "刷新成功" : "刷新失败");
		finish();
	}

	/** Ends a load-more: 0 succeeded, 1 failed, 2 nothing more to load. */
	public void loadmoreFinish(int refreshResult) {
		if (refreshResult == 0) {
			footView.setText("加载成功");
		} else if (refreshResult == 2) {
			footView.setText("没有更多数据了");
		} else {
			footView.setText("加载失败");
		}
		finish();
	}

	private void finish() {
		state = DONE;
		handler.removeCallbacks(hide);
		// Removing first means that a second finish call within the second restarts the delay
		// instead of scheduling two resets.
		handler.postDelayed(hide, 1000);
	}

	private View content() {
		if (pullableView == null) {
			for (int i = 0; i < getChildCount(); i++) {
				View v = getChildAt(i);
				if (v != headView && v != footView) {
					// The first child that is neither head nor foot is cached as the content;
					// content that is missing or not an S_Pullable never allows a pull.
					pullableView = v;
					break;
				}
			}
		}
		return pullableView;
	}

	private boolean canPullDown() {
		View v = content();
		return v instanceof S_Pullable && ((S_Pullable) v).canPullDown();
	}

	private boolean canPullUp() {
		View v = content();
		return v instanceof S_Pullable && ((S_Pullable) v).canPullUp();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			pulling = false;
			childCanceled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// For example, a 100px finger move shifts the content 50px.
			float dy = (ev.getY() - lastY) / 2; // pull resistance
			lastY = ev.getY();
			if (state == INIT) {
				// Pull-down wins while the content is already pulled down, and a new pull-down can
				// only start with no pull-up offset, so one gesture cannot swap directions.
				if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && canPullDown())) {
					// max(0, ...) lets the user push back to the rest position but not past it.
					pullDownY = Math.max(0, pullDownY + dy);
					headView.setText(pullDownY >= threshold ? "释放立即刷新" : "下拉刷新");
					pulling = true;
				} else if (pullUpY > 0 || (dy < 0 && canPullUp())) {
					pullUpY = Math.max(0, pullUpY - dy);
					footView.setText(pullUpY >= threshold ? "释放立即加载" : "上拉加载更多");
					pulling = true;
				}
			}
			if (pulling) {
				// One ACTION_CANCEL copy goes to the children, so they drop their own press or
				// scroll before this layout takes over the gesture.
				if (!childCanceled) {
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
					childCanceled = true;
				}
				requestLayout();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The up or cancel that ends a pull is consumed, so the children, already cancelled,
			// never see it.
			if (pulling) {
				pulling = false;
				release();
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void release() {
		if (pullDownY >= threshold) {
			state = REFRESHING;
			// While the listener works, the head stays in view at its own height rather than at
			// the pulled distance.
			pullDownY = headView.getMeasuredHeight();
			headView.setText("正在刷新...");
			requestLayout();
			if (mListener != null) {
				mListener.onRefresh(this);
			}
		} else if (pullUpY >= threshold) {
			state = LOADING;
			pullUpY = footView.getMeasuredHeight();
			footView.setText("正在加载...");
			requestLayout();
			if (mListener != null) {
				mListener.onLoadMore(this);
			}
		} else {
			pullDownY = 0;
			pullUpY = 0;
			requestLayout();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// super.onLayout first places the children by RelativeLayout rules; the lines below then
		// override where the head, content and foot go.
		super.onLayout(changed, l, t, r, b);
		View content = content();
		int w = r - l;
		int down = (int) pullDownY;
		// The head sits just above the content's top edge: with pullDownY 50 and a head 40px high
		// it spans 10 to 50, and at rest it lies above the view. The foot follows right below the
		// content's bottom.
		headView.layout(0, down - headView.getMeasuredHeight(), w, down);
		if (content == null) {
			return;
		}
		int top = down - (int) pullUpY;
		int bottom = top + content.getMeasuredHeight();
		content.layout(0, top, w, bottom);
		footView.layout(0, bottom, w, bottom + footView.getMeasuredHeight());
	}
}
