/*
 * Plays sounds from assets or from a file path through one lazily created MediaPlayer kept in a
 * static field. Each play call resets that player, clears the old completion listener, sets the
 * new source and prepares asynchronously, and the prepared callback starts playback. Because
 * preparing is asynchronous, a listener set right after the play call is in place before
 * completion can fire. stop, pause and start act on the same instance, while getMP3Duration uses a
 * player of its own and does not touch the shared one.
 */
package com.king.reading.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * 同步阅读的音频播放：所有声音共用一个 MediaPlayer，播放新的声音会打断当前的声音。
 * Callers set their own completion listener after a play call; playback starts once prepared.
 */
public class MediaPlayerUtil {
	private static final String TAG = "MediaPlayerUtil";
	private static MediaPlayer mediaPlayer;

	public static MediaPlayer getInstance() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		return mediaPlayer;
	}

	/** 播放 assets 中的声音，如 soundEffect/good.mp3 */
	public static void play(Context context, String assetPath) {
		AssetFileDescriptor fd = null;
		try {
			fd = context.getAssets().openFd(assetPath);
			// The reset comes only after the asset opened, so a missing asset leaves the current
			// sound playing and is just logged.
			MediaPlayer player = resetPlayer();
			player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			prepareAndStart(player);
		} catch (Exception e) {
			Log.e(TAG, "play " + assetPath, e);
		} finally {
			if (fd != null) {
				try {
					fd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 播放存储卡上的声音文件 */
	public static void playFromSdCard(Context context, String path) {
		try {
			MediaPlayer player = resetPlayer();
			player.setDataSource(path);
			prepareAndStart(player);
		} catch (Exception e) {
			Log.e(TAG, "playFromSdCard " + path, e);
		}
	}

	/** Idle again, without the previous caller's completion listener. */
	private static MediaPlayer resetPlayer() {
		MediaPlayer player = getInstance();
		player.reset();
		player.setOnCompletionListener(null);
		return player;
	}

	private static void prepareAndStart(MediaPlayer player) {
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		player.prepareAsync();
	}

	/** Stops whatever plays (reset works in every state); no completion callback follows. */
	public static void stop() {
		resetPlayer();
	}

	public static void pause() {
		// The check means pause is only called while something is playing; in every other state
		// the call is skipped.
		if (getInstance().isPlaying()) {
			getInstance().pause();
		}
	}

	/** 继续暂停的播放 */
	public static void start() {
		getInstance().start();
	}

	/** 声音文件的时长 (毫秒)，读不出时为 0 */
	public static int getMP3Duration(String path) {
		// Prepared synchronously on the calling thread, so the call blocks until the file has been
		// read; release in finally frees this player on both the success path and the error path.
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
			return player.getDuration();
		} catch (Exception e) {
			Log.e(TAG, "getMP3Duration " + path, e);
			return 0;
		} finally {
			player.release();
		}
	}
}
