/*
 * Records and scores one line of the user's role in a role-play, as a singleton with a recording
 * path like FollowManager's but without playback or storage. acting sets the time limit from the
 * line's sound, then starts the evaluation and a 50 ms tick; the tick ends the recording at the
 * limit through stop(false). stop resets the element and halts the SDK. The SDK callbacks then
 * either set the score and tell observers to continue, or, after a user stop or an error, ask them
 * to show the stop dialog. Callbacks from any instance other than the latest evalSDK are ignored.
 */
package com.king.reading.controler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.king.reading.data.EvaluateResult;
import com.king.reading.data.RoleElement;
import com.king.reading.util.Configure;
import com.king.reading.util.MediaPlayerUtil;
import com.king.reading.util.VoiceEvaluate;
import com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.unisound.edu.oraleval.sdk.sep15.SDKError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/****************************************************
 * 模块 ：角色扮演控制
 * 功能 ：录下用户所扮角色的一句台词并评测；到时结束评测、记分后通知继续表演(startRoleAct)，
 * 用户中途停止(stop(true))则丢弃本句并弹出停止对话框(showStopDialog)。
 *****************************************************/
public class RoleActManager implements IOralEvalSDK.ICallback {
	private final String TAG = "RoleActManager";
	private static RoleActManager instance;

	/** 录音时长最短 3 秒，否则为原音时长的 1.5 倍 */
	private final int minDuration = 3000;
	private final float multiple = 1.5f;
	private final int tickDelay = 50;

	private VoiceEvaluate evaluate;
	private List<RoleActObserver> observers = new ArrayList<RoleActObserver>();
	private Handler tickHandler = new Handler(Looper.getMainLooper());

	/** 正在录音的台词 */
	private RoleElement current;
	private long recordStart;
	/** 等待结果的评测及台词；stopByUser 为 true 时结果丢弃 */
	private IOralEvalSDK evalSDK;
	private RoleElement evalElement;
	private boolean stopByUser = false;

	public interface RoleActObserver {
		public void onStateChanged(RoleElement element);

		public void onProgressed(RoleElement element);

		public void showStopDialog();

		public void startRoleAct();

		public void showErrorMsg(SDKError err);
	}

	public static synchronized RoleActManager getInstance(Context context) {
		if (instance == null) {
			instance = new RoleActManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Unlike FollowManager, the context is not kept; it only builds the VoiceEvaluate.
	 */
	private RoleActManager(Context context) {
		evaluate = new VoiceEvaluate(context);
		evaluate.setCallback(this);
	}

	public void registerObserver(RoleActObserver observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void unRegisterObserver(RoleActObserver observer) {
		observers.remove(observer);
	}

	/**
	 * Callers get the same VoiceEvaluate whose callbacks arrive in this manager.
	 */
	public VoiceEvaluate getEvaluate() {
		return evaluate;
	}

	/**
	 * 表演(录音评测)一句台词
	 */
	public void acting(RoleElement element) {
		int duration = MediaPlayerUtil.getMP3Duration(Configure.folder_Res + element.getSound());
		// Example: a 2500 ms line sound gets the 3000 ms minimum, and a 5000 ms sound gets 7500
		// ms.
		element.setrMaxProgress(duration <= minDuration ? minDuration : (int) (duration * multiple));
		element.setrCurProgress(0);
		element.setrState(1);
		current = element;
		// Iterating over a copy lets an observer unregister during its callback.
		for (RoleActObserver observer : new ArrayList<RoleActObserver>(observers)) {
			observer.onStateChanged(element);
		}

		// Reset so that the new line is scored unless stop(true) follows.
		stopByUser = false;
		evalElement = element;
		evaluate.evaluate(element.getText());
		evalSDK = evaluate.getIOralEvalSDK();
		recordStart = SystemClock.elapsedRealtime();
		// Any earlier tick chain is removed so that only one runs.
		tickHandler.removeCallbacks(tick);
		tickHandler.postDelayed(tick, tickDelay);
	}

	/**
	 * 结束录音。
	 *
	 * @param isStop true 用户停止：丢弃本句，评测结束后弹出停止对话框；false 录音时间到：评测并继续
	 */
	public void stop(boolean isStop) {
		tickHandler.removeCallbacks(tick);
		// Set even when nothing is recording, so the flag applies to whatever result the SDK
		// returns next.
		stopByUser = isStop;
		if (current != null) {
			RoleElement element = current;
			// current is cleared before notifying, which also makes any queued tick return at
			// once.
			current = null;
			element.setrState(0);
			element.setrCurProgress(0);
			for (RoleActObserver observer : new ArrayList<RoleActObserver>(observers)) {
				observer.onStateChanged(element);
			}
		}
		// The SDK is stopped even with no active element; stopByUser then decides the outcome when
		// its callback arrives.
		evaluate.stopIOralEvalSDK();
	}

	private Runnable tick = new Runnable() {

		@Override
		public void run() {
			if (current == null) {
				return;
			}
			int progress = (int) (SystemClock.elapsedRealtime() - recordStart);
			// Example: with rMaxProgress 4500, a tick at 4520 ms calls stop(false), so the line is
			// scored and the play goes on.
			if (progress >= current.getrMaxProgress()) {
				stop(false);
				return;
			}
			current.setrCurProgress(progress);
			for (RoleActObserver observer : new ArrayList<RoleActObserver>(observers)) {
				observer.onProgressed(current);
			}
			tickHandler.postDelayed(this, tickDelay);
		}
	};

	// ---------------- 评测回调(主线程) ----------------

	@Override
	public void onStart(IOralEvalSDK sdk, int channelNum) {
		Log.i(TAG, "onStart: " + channelNum);
	}

	@Override
	public void onAudioData(IOralEvalSDK sdk, byte[] data, int offset, int len) {
	}

	@Override
	public void onVolume(IOralEvalSDK sdk, int volume) {
	}

	/**
	 * 出错：复位录音按钮，提示错误，弹出停止对话框(可继续/重来/退出)
	 */
	@Override
	public void onError(IOralEvalSDK sdk, SDKError error, IOralEvalSDK.OfflineSDKError offlineError) {
		Log.e(TAG, "onError: " + error);
		if (sdk != evalSDK) {
			return;
		}
		evalSDK = null;
		// stop(true) sets stopByUser, but evalSDK is already null, so a later onStop from this
		// instance is ignored and the dialog is shown only here.
		stop(true);
		for (RoleActObserver observer : new ArrayList<RoleActObserver>(observers)) {
			observer.showErrorMsg(error);
			observer.showStopDialog();
		}
	}

	@Override
	public void onStop(IOralEvalSDK sdk, String result, boolean isOfflineResult, String url,
			IOralEvalSDK.EndReason reason) {
		// The audio file is removed before any check, so role-play keeps no recordings.
		if (url != null) {
			new File(url).delete();
		}
		if (sdk != evalSDK) {
			return;
		}
		evalSDK = null;
		// A user stop discards the result and only shows the dialog; no score is set and
		// startRoleAct is not called.
		if (stopByUser) {
			for (RoleActObserver observer : new ArrayList<RoleActObserver>(observers)) {
				observer.showStopDialog();
			}
			return;
		}
		EvaluateResult evaluateResult = result != null ? evaluate.parseJsonResult(result) : null;
		// Without a usable result the score keeps its earlier value, yet observers still get
		// startRoleAct, so the play goes on.
		if (evaluateResult != null && evaluateResult.getLines() != null && evaluateResult.getLines().size() > 0) {
			evalElement.setScore(evaluateResult.getLines().get(0).getScore());
		}
		for (RoleActObserver observer : new ArrayList<RoleActObserver>(observers)) {
			observer.onStateChanged(evalElement);
			observer.startRoleAct();
		}
	}
}
