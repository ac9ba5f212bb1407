/*
 * Polls the shared media player every 20 ms on a Timer and turns its position into a countdown on
 * a progress button. The timer task picks a message from the pause and stop flags: 0 for playing,
 * 1 for paused, 2 for stopped. A Handler applies it by reporting the remaining time, switching to
 * the paused background, or cancelling the timer and reporting zero. Only the button whose id
 * equals the given position is updated.
 */
package com.king.reading.widget;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.king.reading.util.MediaPlayerUtil;

import java.util.Timer;
import java.util.TimerTask;

/****************************************************

 *   功能 ：控制音频播放进度条

 *****************************************************/
public class AsyncSoundProgressLoader {
	private final String TAG = "AsyncSoundProgressLoader";
	private final float percent = 0.75f; // 为音频播放时间的75%
	private volatile boolean pause = false; // 是否暂停
	private volatile boolean stop = true; // 是否停止

	private int normalBg = -1; // 未播放时，定义按钮的背景
	private int loadingBg = -1; // 正在播放时，定义按钮的背景
	private int pauseBg = -1; // 暂停时，定义按钮的背景
	private int progress = 0; // 目前进度

	private Timer timer;
	private TimerTask task;

	public interface ProgressCallBack {
		public void onRefreshProgress(ProgressButton view, int progress);
	}

	public void setbackgroundImg(int normalBg, int loadingBg, int pauseBg) {
		this.normalBg = normalBg;
		this.loadingBg = loadingBg;
		this.pauseBg = pauseBg;
	}

	public void loadProgress(final ProgressButton progressButton, final int position, String sound, final ProgressCallBack callBack) {
		start();
		int duration = MediaPlayerUtil.getMP3Duration(sound);

		progressButton.setMax(duration);
		// progress holds the remaining time and starts at the full duration. Case 0 only accepts
		// values that do not rise, so with duration 10000 and player position 2500 it reports
		// 7500.
		progress = duration;
		if(progressButton.getId() == position && loadingBg != -1)
			progressButton.setBackgroundResource(loadingBg);
		// 刷新进度条
		final Handler refreshProgressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					Log.e(TAG, "progressButton.getId(): " + progressButton.getId());
					Log.e(TAG, "position: " + position);
					if (progressButton.getMax() - MediaPlayerUtil.getInstance().getCurrentPosition() <= progress) {
						if(progressButton.getId() == position){
							progress = progressButton.getMax() - MediaPlayerUtil.getInstance().getCurrentPosition();
							Log.e(TAG, "progress: " + progress);
							callBack.onRefreshProgress(progressButton, progress);
						}
					}
					break;
				case 1:
					if(progressButton.getId() == position && pauseBg != -1)
						progressButton.setBackgroundResource(pauseBg);
					break;
				case 2:
					timer.cancel();
					if(progressButton.getId() == position)
						callBack.onRefreshProgress(progressButton, 0);
					break;
				}
			}
		};
	    
		// Each load replaces the shared timer and cancels any previous one, so only the latest
		// button is polled.
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				if (!pause) {
					if (stop)
						refreshProgressHandler.sendEmptyMessage(2);
					else
						refreshProgressHandler.sendEmptyMessage(0);
				} else
					refreshProgressHandler.sendEmptyMessage(1);
			}
		};
		timer.schedule(task, 0, 20);
	}

	public boolean isPause() {
		return pause;
	}

	public synchronized void pause() {
		this.pause = true;
	}

	public boolean isStop() {
		return stop;
	}

	public void stop() {
		// Clearing pause lets the next tick send message 2 instead of 1, so a paused bar still
		// resets.
		this.pause = false;
		this.stop = true;
	}

	public synchronized void start() {
		this.pause = false;
		this.stop = false;
	}
}
