/*
 * Drives sentence-by-sentence follow-reading as a singleton: it plays a sentence's original sound,
 * records and evaluates the reader, and plays back the saved recording. The shared current/type
 * pair allows only one of these to be active at a time. Every start first stops whatever is
 * running, so starting sound or playback during a recording cancels that evaluation. A 50 ms tick
 * on the main looper copies elapsed time or player position into the Follow and ends a recording
 * at its limit. SDK callbacks are matched against evalSDK, then store the recording, score and
 * words through FollowProcess and post Handler messages that let the screen chain auto mode.
 */
package com.king.reading.controler;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.king.reading.dao.FollowProcess;
import com.king.reading.data.EvaluateResult;
import com.king.reading.data.Follow;
import com.king.reading.data.WordResult;
import com.king.reading.util.Configure;
import com.king.reading.util.HandlerStrings;
import com.king.reading.util.MediaPlayerUtil;
import com.king.reading.util.Utils;
import com.king.reading.util.VoiceEvaluate;
import com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.unisound.edu.oraleval.sdk.sep15.SDKError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/****************************************************
 * 模块 ：逐句跟读控制
 * 功能 ：原音播放/暂停、录音评测、录音回放；同一时间只做一件事。
 * 状态与进度写入 Follow 并通知观察者；次数、分数、单词结果存库；
 * 全部跟读(auto)时：原音播完发 FOLLOW_AUTO_RECORD_VOICE(录音)，评测完发 FOLLOW_AUTO_PLAY_NEXT(下一句)。
 *****************************************************/
public class FollowManager implements IOralEvalSDK.ICallback {
	private final String TAG = "FollowManager";
	private static FollowManager instance;

	/** 录音时长最短 3 秒，否则为原音时长的 1.5 倍 */
	private final int minDuration = 3000;
	private final float multiple = 1.5f;
	/**
	 * Progress refresh period in milliseconds, used by startTick and by each tick when it
	 * reschedules itself.
	 */
	private final int tickDelay = 50;

	/**
	 * Values of type; 0 means nothing is active.
	 */
	private static final int TYPE_SOUND = 1;
	private static final int TYPE_RECORD = 2;
	private static final int TYPE_PLAYBACK = 3;

	private Context context;
	/**
	 * Screen handler for the HandlerStrings messages; while it is null, send drops them without
	 * notice.
	 */
	private Handler mHandler;
	private Handler tickHandler = new Handler(Looper.getMainLooper());
	private List<FollowObserver> observers = new ArrayList<FollowObserver>();
	private VoiceEvaluate evaluate;
	private FollowProcess followProcess;

	private boolean auto = false;
	/**
	 * True from the start of a recording until its result is handled, an error arrives or the
	 * recording is cancelled; screens may also set it directly.
	 */
	private boolean evaluateing = false;

	/** 正在播放/录音/回放的句子及类型 */
	private Follow current;
	private int type = 0;
	/**
	 * elapsedRealtime at recording start; recording progress is measured from this moment, not
	 * read from a media player.
	 */
	private long recordStart;

	/** 等待评测结果的评测及句子；cancel 为 true 时结果丢弃 */
	private IOralEvalSDK evalSDK;
	private Follow evalFollow;
	private boolean cancel = false;

	public interface FollowObserver {
		public void onStateChanged(Follow follow);

		public void onProgressed(Follow follow);
	}

	/**
	 * Only the application context is kept, so the long-lived instance does not hold on to the
	 * calling Activity.
	 */
	public static synchronized FollowManager getInstance(Context context) {
		if (instance == null) {
			instance = new FollowManager(context.getApplicationContext());
		}
		return instance;
	}

	private FollowManager(Context context) {
		this.context = context;
		evaluate = new VoiceEvaluate(context);
		// Every evaluation run by this VoiceEvaluate reports back to this manager's ICallback
		// methods.
		evaluate.setCallback(this);
		followProcess = new FollowProcess(context);
	}

	public void registerObserver(FollowObserver observer) {
		// A duplicate registration is ignored, so each observer is notified once per event.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void unRegisterObserver(FollowObserver observer) {
		observers.remove(observer);
	}

	public void setmHandler(Handler handler) {
		this.mHandler = handler;
	}

	/**
	 * 退出全部跟读时通知界面复位“顺序播放”按钮(FOLLOW_AUTO_PLAY_STOP)
	 */
	public void setAuto(boolean auto) {
		boolean wasAuto = this.auto;
		this.auto = auto;
		// Only a change from true to false sends the message; setting false when already false
		// sends nothing.
		if (wasAuto && !auto) {
			send(HandlerStrings.FOLLOW_AUTO_PLAY_STOP, null);
		}
	}

	public boolean isEvaluateing() {
		return evaluateing;
	}

	public void setEvaluateing(boolean evaluateing) {
		this.evaluateing = evaluateing;
	}

	/**
	 * 播放原音
	 */
	public void playSound(final Follow follow) {
		// Passing false cancels a running recording unscored instead of evaluating it, and stops
		// any sound or playback.
		stopCurrent(false);
		String path = Configure.folder_Res + follow.getSound();
		follow.setsMaxProgress(MediaPlayerUtil.getMP3Duration(path));
		follow.setsCurProgress(0);
		follow.setsState(1);
		// The count is raised and saved before playback starts, so a play counts even if it is
		// stopped at once.
		follow.setPlayCount(follow.getPlayCount() + 1);
		followProcess.update(follow);
		current = follow;
		type = TYPE_SOUND;
		notifyStateChanged(follow);

		MediaPlayerUtil.playFromSdCard(context, path);
		// The listener is set after playFromSdCard, on the player that MediaPlayerUtil holds. On
		// completion it resets this sentence's sound state.
		MediaPlayerUtil.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				finishPlaying();
				if (auto) {
					// 全部跟读：原音播完即录音
					send(HandlerStrings.FOLLOW_AUTO_RECORD_VOICE, null);
				}
			}
		});
		startTick();
	}

	public void pauseSound(Follow follow) {
		MediaPlayerUtil.pause();
		follow.setsState(2);
		notifyStateChanged(follow);
	}

	public void startSound(Follow follow) {
		MediaPlayerUtil.start();
		follow.setsState(1);
		notifyStateChanged(follow);
	}

	/**
	 * 开始录音评测，到时自动结束并评测
	 */
	public void recording(Follow follow) {
		stopCurrent(false);
		int duration = MediaPlayerUtil.getMP3Duration(Configure.folder_Res + follow.getSound());
		// Example: a 2000 ms sound gets the 3000 ms minimum, and a 4000 ms sound gets 6000 ms. A
		// sound of exactly 3000 ms takes the minimum branch, which is also 3000.
		follow.setrMaxProgress(duration <= minDuration ? minDuration : (int) (duration * multiple));
		follow.setrCurProgress(0);
		follow.setrState(1);
		current = follow;
		type = TYPE_RECORD;
		notifyStateChanged(follow);

		evaluateing = true;
		// Reset so that this recording's result is kept even if the previous recording was
		// cancelled.
		cancel = false;
		evalFollow = follow;
		evaluate.evaluate(follow.getText());
		// evalSDK is read after evaluate() starts; onError and onStop accept only callbacks from
		// this same instance, which drops results of a replaced or cancelled recording.
		evalSDK = evaluate.getIOralEvalSDK();
		recordStart = SystemClock.elapsedRealtime();
		startTick();
	}

	/**
	 * 回放本句录音
	 */
	public void playBack(Follow follow) {
		stopCurrent(false);
		// Playback reads the file that saveRecord wrote for this sentence, at the path built from
		// the course, user, parent ID and Sort.
		String path = getRecordPath(follow);
		follow.setpMaxProgress(MediaPlayerUtil.getMP3Duration(path));
		follow.setpCurProgress(0);
		follow.setpState(1);
		current = follow;
		type = TYPE_PLAYBACK;
		notifyStateChanged(follow);

		MediaPlayerUtil.playFromSdCard(context, path);
		MediaPlayerUtil.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				finishPlaying();
			}
		});
		startTick();
	}

	/**
	 * 停止当前的播放/回放/录音。
	 *
	 * @param isStop true 只停止(录音中则取消，不评分)；false 停止，录音中则结束录音并评测
	 */
	public void stop(boolean isStop) {
		// stopCurrent takes whether to evaluate, which is the opposite of isStop.
		stopCurrent(!isStop);
	}

	private void stopCurrent(boolean evaluateRecord) {
		// With nothing running, a repeated stop or a stop before any start does nothing.
		if (current == null) {
			return;
		}
		if (type == TYPE_RECORD) {
			endRecording(evaluateRecord);
		} else {
			// Sound and playback both end here; finishPlaying resets only the fields that match
			// type.
			MediaPlayerUtil.stop();
			finishPlaying();
		}
	}

	/**
	 * 原音或回放结束，状态复位
	 */
	private void finishPlaying() {
		// The tick is removed first so that a pending update cannot write progress after the
		// reset.
		tickHandler.removeCallbacks(tick);
		Follow follow = current;
		// Null when the sentence was already finished, so a repeated call only removes the tick.
		if (follow == null) {
			return;
		}
		if (type == TYPE_SOUND) {
			follow.setsState(0);
			follow.setsCurProgress(0);
		} else if (type == TYPE_PLAYBACK) {
			follow.setpState(0);
			follow.setpCurProgress(0);
		}
		current = null;
		type = 0;
		notifyStateChanged(follow);
	}

	/**
	 * 结束录音；评测时先通知界面显示“正在评测”(FOLLOW_SHOW_EVALUATE_DIALOG)，结果在 onStop 中处理
	 */
	private void endRecording(boolean evaluateIt) {
		tickHandler.removeCallbacks(tick);
		Follow follow = current;
		// current is assumed non-null here; stopCurrent and the tick call this only while a
		// recording is active.
		follow.setrState(0);
		follow.setrCurProgress(0);
		current = null;
		type = 0;
		notifyStateChanged(follow);

		// With evaluation, the result goes on to onStop. Without it, cancel makes onStop discard
		// the result and delete its audio.
		if (evaluateIt) {
			send(HandlerStrings.FOLLOW_SHOW_EVALUATE_DIALOG, null);
		} else {
			cancel = true;
			evaluateing = false;
		}
		// The SDK is stopped in both cases; what happens to its result then depends on cancel.
		evaluate.stopIOralEvalSDK();
	}

	private Runnable tick = new Runnable() {

		@Override
		public void run() {
			if (current == null) {
				return;
			}
			if (type == TYPE_RECORD) {
				// Progress is wall time since the start. Example: with rMaxProgress 6000, the
				// first tick at 6000 ms or later ends the recording with evaluation instead of
				// updating progress.
				int progress = (int) (SystemClock.elapsedRealtime() - recordStart);
				if (progress >= current.getrMaxProgress()) {
					endRecording(true);
					return;
				}
				current.setrCurProgress(progress);
			} else if (type == TYPE_SOUND) {
				// While the sound is paused (state 2) the bar keeps its value, but the tick still
				// notifies observers and reschedules.
				if (current.getsState() == 1) {
					current.setsCurProgress(MediaPlayerUtil.getInstance().getCurrentPosition());
				}
			} else if (type == TYPE_PLAYBACK) {
				current.setpCurProgress(MediaPlayerUtil.getInstance().getCurrentPosition());
			}
			notifyProgressed(current);
			// The runnable reschedules itself every tickDelay until current is cleared or a
			// recording reaches its limit.
			tickHandler.postDelayed(this, tickDelay);
		}
	};

	private void startTick() {
		// Removing any pending tick first keeps a single tick chain when a new action starts
		// before the old tick has run.
		tickHandler.removeCallbacks(tick);
		tickHandler.postDelayed(tick, tickDelay);
	}

	private void notifyStateChanged(Follow follow) {
		// Iterating over a copy lets an observer unregister during its callback without a
		// ConcurrentModificationException.
		for (FollowObserver observer : new ArrayList<FollowObserver>(observers)) {
			observer.onStateChanged(follow);
		}
	}

	private void notifyProgressed(Follow follow) {
		for (FollowObserver observer : new ArrayList<FollowObserver>(observers)) {
			observer.onProgressed(follow);
		}
	}

	private void send(int what, Object obj) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(what, obj);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 录音文件：Res/<课程>/record/<用户>_<三级目录ID>_<序号>.wav
	 */
	private String getRecordPath(Follow follow) {
		// Example: user a, parent 12 and Sort 3 give folder_Res + course path + FOLDER_RECORD +
		// a_12_3.wav.
		return Configure.folder_Res + Utils.sharePreGet(context, "currCoursePath") + Configure.FOLDER_RECORD
				+ follow.getUserName() + "_" + follow.getParentID() + "_" + follow.getSort() + ".wav";
	}

	/**
	 * 评测的录音移入课程的 record 目录
	 */
	private boolean saveRecord(String url, Follow follow) {
		// A null url means the SDK reported no audio file, so nothing is copied and RecordCount is
		// not raised.
		if (url == null) {
			return false;
		}
		File src = new File(url);
		File dest = new File(getRecordPath(follow));
		// The record directory is created first because FileOutputStream fails when the parent
		// directory is missing.
		Utils.createFileDirectory(dest.getParent());
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The SDK's temporary file is deleted whether or not the copy succeeded.
			src.delete();
		}
	}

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

	@Override
	public void onError(IOralEvalSDK sdk, SDKError error, IOralEvalSDK.OfflineSDKError offlineError) {
		Log.e(TAG, "onError: " + error);
		// Errors from any SDK instance other than the current one are only logged.
		if (sdk != evalSDK) {
			return;
		}
		evalSDK = null;
		evaluate.stopIOralEvalSDK();
		// The record button is reset only if this sentence is still recording; if sound or
		// playback has taken over, that state is left alone.
		if (current == evalFollow && type == TYPE_RECORD) {
			tickHandler.removeCallbacks(tick);
			current.setrState(0);
			current.setrCurProgress(0);
			notifyStateChanged(current);
			current = null;
			type = 0;
		}
		evaluateing = false;
		send(HandlerStrings.FOLLOW_EVALUATE_ERROR, error);
		// Ending auto mode here also sends FOLLOW_AUTO_PLAY_STOP through setAuto when auto was on.
		setAuto(false);
	}

	@Override
	public void onStop(IOralEvalSDK sdk, String result, boolean isOfflineResult, String url,
			IOralEvalSDK.EndReason reason) {
		// 已取消或被新的录音取代：丢弃结果
		if (sdk != evalSDK || cancel) {
			// A discarded result still clears evalSDK when it came from the current instance, and
			// its audio file is removed.
			if (sdk == evalSDK) {
				evalSDK = null;
			}
			if (url != null) {
				new File(url).delete();
			}
			return;
		}
		evalSDK = null;
		Follow follow = evalFollow;
		// RecordCount rises only when the audio was copied into the record folder.
		if (saveRecord(url, follow)) {
			follow.setRecordCount(follow.getRecordCount() + 1);
		}

		evaluateing = false;
		// Only the first line's score and words are used. With no result or no lines, Score and
		// words keep their earlier values, but the row is still saved.
		EvaluateResult evaluateResult = result != null ? evaluate.parseJsonResult(result) : null;
		if (evaluateResult != null && evaluateResult.getLines() != null && evaluateResult.getLines().size() > 0) {
			follow.setScore(evaluateResult.getLines().get(0).getScore());
			List<WordResult> words = evaluateResult.getLines().get(0).getWords();
			if (words != null) {
				for (int i = 0; i < words.size(); i++) {
					words.get(i).setParentID(follow.getParentID());
					words.get(i).setUserName(follow.getUserName());
					words.get(i).setParentText(follow.getText());
					// Word Sort is 1-based: the first word gets 1 and the third gets 3.
					words.get(i).setSort(i + 1);
				}
			}
			follow.setWords(words);
		}
		followProcess.update(follow);
		notifyStateChanged(follow);
		// Closes the evaluating dialog that endRecording asked for, whether or not a score was
		// parsed.
		send(HandlerStrings.FOLLOW_CANCEL_EVALUATE_DIALOG, null);
		if (auto) {
			// 全部跟读：评完进入下一句
			send(HandlerStrings.FOLLOW_AUTO_PLAY_NEXT, null);
		}
	}
}
