/*
 * Drives a record-progress button while a speech evaluation runs. loadProgress sizes the bar from
 * a sound's length, then starts the evaluation and steps the progress on a worker thread. Each
 * step is posted to a Handler, which calls the callback and stops the evaluation at the end. The
 * volatile stop and loading flags are shared between the caller's thread and the worker, and
 * stop() or stopWithOutLoading() makes the bar jump to its maximum.
 */
package com.king.reading.widget;

import android.os.Handler;
import android.os.Message;

import com.king.reading.util.Configure;
import com.king.reading.util.MediaPlayerUtil;
import com.king.reading.util.VoiceEvaluate;

/****************************************************
 * 模块 ：同步语音进度条读取器
 * 功能 ：语音进度条控制
 *****************************************************/
public class AsyncRecordProgressLoader {
	private final String TAG = "AsyncRecordProgressLoader";
	private final int minDuration = 3000; // 最短进度条3秒
	private final float multiple = 1.5f; // 进度条时间为音频播放时间的1.5倍
	private VoiceEvaluate evaluate;
	private volatile boolean stop = true; // 是否停止
	private volatile boolean loading = true; // 是否加载
	
	public interface RecordCallBack {
		public void onStartRecord(ProgressButton view, int progress, boolean isLoading);
	}

	public AsyncRecordProgressLoader(VoiceEvaluate evaluate) {
		this.evaluate = evaluate;
	}
	
	/**
	 * loadProgress:录音进度条.
	 *
	 * @param progressButton
	 * @param text
	 * @param sound
	 * @param callBack
	 */
	public void loadProgress(final ProgressButton progressButton, final String text, String sound, final RecordCallBack callBack) {
		stop = false;
		loading = true;
		// 获取录音的音频播放时间
		int duration = MediaPlayerUtil.getMP3Duration(Configure.folder_Res + sound);
		// Example: a 2000 ms sound gives a max of 3000, and a 4000 ms sound gives 6000.
		if (duration <= minDuration)
			duration = minDuration;
		else
			duration *= multiple;
		progressButton.setMax(duration);
		
		// 刷新进度条
		final Handler refreshProgressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The worker's last message carries the max, whether it counted up to it or was
				// forced there by a stop request, so the evaluation is stopped here.
				if (msg.arg1 >= progressButton.getMax()) {
					stop = true;
					evaluate.stopIOralEvalSDK();
				}
				callBack.onStartRecord(progressButton, msg.arg1, loading);
			}
		};
		
		// 进度条刷新线程
		final Thread refreshProgressThread = new Thread() {
			@Override
			public void run() {
				super.run();
				int progress = 0;
				evaluate.evaluate(text);
				// One step per loop with a 1 ms sleep, so the bar runs for at least max
				// milliseconds. A stop request sets progress to max and ends the loop after one
				// more message.
				while (progress < progressButton.getMax()) {
					if (stop)
						progress = progressButton.getMax();
					else
						progress++;
					try {
						sleep(1);
						Message msg = new Message();
						msg.what = 0;
						msg.arg1 = progress;
						refreshProgressHandler.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		refreshProgressThread.start();
	}

	/**
	 * isStop:判断进度条是否停止.
	 *
	 * @return boolean
	 */
	public boolean isStop() {
		return stop;
	}

	/**
	 * stop:停止加载进度条.
	 */
	public void stop() {
		this.stop = true;
	}
	
	/**
	 * stopWithOutLoading:停止加载进度条(加载动画停止).
	 */
	public void stopWithOutLoading() {
		this.stop = true;
		this.loading = false;
	}
}
