/*
 * Creates one plain child view per hotspot config, measures and places each one from fractions of
 * this view's size, and draws a red frame over the hotspot that is sounding. Sounds play through
 * the shared MediaPlayerUtil player, and each play replaces the previous completion listener.
 * Whichever played last, a tap or the auto-reading chain, therefore decides what happens when the
 * sound ends. The auto flag keeps the chain going; clearing it, either by a tap or by removeFrame,
 * stops the chain at its next step.
 */
package com.king.reading.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.king.reading.data.DialogButtonConfig;
import com.king.reading.util.Configure;
import com.king.reading.util.HandlerStrings;
import com.king.reading.util.MediaPlayerUtil;
import com.king.reading.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 课文页的点读区：按配置(相对本视图宽高的 x/y/width/height)放置热区，点击热区播放其声音并加框；
 * autoReading 依次朗读所有热区，读完发 READING_TURN_PAGE 翻页；点击热区时发 INTERRUPT_READING_ALL_PAGE 中断自动朗读。
 */
public class PageLayout extends ViewGroup {

	private List<DialogButtonConfig> configs = new ArrayList<DialogButtonConfig>();
	private Handler handler;
	private boolean auto = false;
	/** 当前加框的热区，-1 表示无 */
	private int frameIndex = -1;
	private Paint framePaint;

	public PageLayout(Context context) {
		this(context, null);
	}

	public PageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(Color.RED);
	}

	/**
	 * 按配置建立热区。列表被复制，调用者之后可清空自己的列表。
	 */
	public void setConfigs(List<DialogButtonConfig> list, Handler handler) {
		this.handler = handler;
		// The copy also keeps configs in step with the children added below, because onMeasure and
		// onLayout read config i for child i.
		configs = new ArrayList<DialogButtonConfig>(list);
		removeAllViews();
		frameIndex = -1;
		for (int i = 0; i < configs.size(); i++) {
			final int index = i;
			View hotspot = new View(getContext());
			hotspot.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 自动朗读中(或即将开始)的点击都通知页面停止自动朗读
					auto = false;
					PageLayout.this.handler.sendEmptyMessage(HandlerStrings.INTERRUPT_READING_ALL_PAGE);
					// playOne resets the shared player, which drops the chain's completion
					// listener, so auto reading cannot continue after a tap.
					playOne(index);
				}
			});
			addView(hotspot);
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		for (int i = 0; i < getChildCount(); i++) {
			DialogButtonConfig config = configs.get(i);
			// Fractions are multiplied by the measured size and truncated: width 0.25 on an 800 px
			// view gives a 200 px hotspot.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec((int) (config.getWidth() * w), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec((int) (config.getHeight() * h), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			DialogButtonConfig config = configs.get(i);
			// Positions use the same fractions: cX 0.1 on an 800 px view puts the left edge at 80.
			int left = (int) (config.getcX() * w);
			int top = (int) (config.getcY() * h);
			View child = getChildAt(i);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children so the frame lies on top of them. The stroke is 2 dp wide and
		// inset by half its width so it stays inside the hotspot; at density 2 it is 4 px wide and
		// inset 2 px.
		super.dispatchDraw(canvas);
		if (frameIndex >= 0 && frameIndex < getChildCount()) {
			View child = getChildAt(frameIndex);
			float stroke = getResources().getDisplayMetrics().density * 2;
			framePaint.setStrokeWidth(stroke);
			canvas.drawRect(child.getLeft() + stroke / 2, child.getTop() + stroke / 2,
					child.getRight() - stroke / 2, child.getBottom() - stroke / 2, framePaint);
		}
	}

	/**
	 * 点击单个热区：加框并播放，播完去框
	 */
	private void playOne(int index) {
		drawFrame(index);
		String sound = configs.get(index).getSoundFilePath();
		// A hotspot without a sound only gets its frame; nothing plays and no completion listener
		// is set.
		if (sound == null) {
			return;
		}
		MediaPlayerUtil.playFromSdCard(getContext(), getSoundPath(sound));
		// Set after the play call; preparation is asynchronous, so this listener is in place
		// before the sound can finish.
		MediaPlayerUtil.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				removeFrame();
			}
		});
	}

	/**
	 * 自动朗读本页所有热区，读完发送翻页消息
	 */
	public void autoReading() {
		auto = true;
		readNext(0);
	}

	private void readNext(final int index) {
		if (!auto) {
			return;
		}
		// Past the last hotspot, the frame is cleared and the page is asked to turn. removeFrame
		// also clears auto, so the chain ends here.
		if (index >= configs.size()) {
			removeFrame();
			handler.sendEmptyMessage(HandlerStrings.READING_TURN_PAGE);
			return;
		}
		String sound = configs.get(index).getSoundFilePath();
		// Hotspots without a sound are skipped recursively. With sounds null, "a", null,
		// readNext(0) goes straight to index 1 and plays "a"; its completion then passes index 2
		// and reaches the end.
		if (sound == null) {
			readNext(index + 1);
			return;
		}
		drawFrame(index);
		MediaPlayerUtil.playFromSdCard(getContext(), getSoundPath(sound));
		MediaPlayerUtil.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				readNext(index + 1);
			}
		});
	}

	/**
	 * The folder, the stored course path and the sound path are joined as plain strings, so any
	 * separators must already be part of these values.
	 */
	private String getSoundPath(String sound) {
		// soundpath 相对于课程目录
		return Configure.folder_Res + Utils.sharePreGet(getContext(), "currCoursePath") + sound;
	}

	private void drawFrame(int index) {
		frameIndex = index;
		invalidate();
	}

	/**
	 * 去掉热区框，并结束本页的自动朗读
	 */
	public void removeFrame() {
		auto = false;
		frameIndex = -1;
		invalidate();
	}
}
