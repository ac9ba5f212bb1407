/*
 * Plays one sound at a time through a single static MediaPlayer shared by every caller, from an
 * asset, a local file or a network URL. Each play method resets the shared player, sets the new
 * source, prepares asynchronously and starts from the prepared callback, so a new call cuts off
 * the current sound. stop() halts playback, clears the prepared and completion listeners and
 * cancels the timeout timer. A separate five-second timer reports to a listener set through the
 * static setter.
 */
package com.zalrino.sunnytask.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放音频
 */
public class MediaPlayerUtil
{
	private static final String TAG = "MediaPlayerUtil";
	/**
	 * Created lazily by getInstance and not released here, so every method below works on the same
	 * player.
	 */
	public static MediaPlayer INSTANCE = null;
	public static Timer mTimer;
	private static MediaPlayerTimeOutListioner mediaPlayerTimeOutListioner;

	public static MediaPlayer getInstance()
	{
		if (INSTANCE == null)
		{
			INSTANCE = new MediaPlayer();
		}
		return INSTANCE;
	}

	public static void play(Context mContext, String blob)
	{
		AssetFileDescriptor fileDescriptor = null;
		try
		{
			// openFd needs the asset stored uncompressed in the package; otherwise it throws and
			// the catch below only logs it.
			fileDescriptor = mContext.getAssets().openFd(blob);
			// reset returns the player to the idle state from any state, which setDataSource
			// requires.
			getInstance().reset();/* 重置 */
			Log.e(TAG, "reset");
			// Offset and length pick this asset's bytes out of the package file rather than the
			// whole file.
			getInstance().setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
			Log.e(TAG, "setDataSource");
			getInstance().prepareAsync();
			Log.e(TAG, "prepare");

			getInstance().setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				@Override
				public void onPrepared(MediaPlayer mp)
				{
					Log.d(TAG, "preparedfinished");
					// Starting here rather than right after prepareAsync matters, because start is
					// only valid once preparation has finished.
					mp.start();
				}
			});
			getInstance().setOnErrorListener(new MediaPlayer.OnErrorListener()
			{
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra)
				{
					Log.e(TAG, "onError");
					mp.stop();
					// Returning false makes the player also call its completion listener, if one
					// is set.
					return false;
				}
			});
		}
		catch (Exception e)
		{
			Log.e(TAG, "catch");
			e.printStackTrace();
		}
		finally
		{
			// Closing in finally is allowed because MediaPlayer no longer needs the descriptor
			// once setDataSource has returned.
			if (fileDescriptor != null)
			{
				try
				{
					fileDescriptor.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 从SD卡中获取文件并播放
	 * 
	 * @param mContext
	 * @param SdUrl
	 */
	public static void playFromSdCard(Context mContext, String SdUrl)
	{
		try
		{
			String soundPath = QuestionUtil.encodeUrl(SdUrl);

			Log.e(TAG, "soundPath:" + soundPath);
			File file1=new File(soundPath);  	//音效文件  
			// A missing file returns before reset, so any current sound keeps playing.
			if(!file1.exists()){  
				return;
			}
			getInstance().reset();/* 重置 */
			Log.e(TAG, "reset");
			getInstance().setDataSource(soundPath);
			Log.e(TAG, "setDataSource");
			getInstance().prepareAsync();
			Log.e(TAG, "prepare");

			getInstance().setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				@Override
				public void onPrepared(MediaPlayer mp)
				{
					Log.d(TAG, "preparedfinished");
					mp.start();
				}
			});
			getInstance().setOnErrorListener(new MediaPlayer.OnErrorListener()
			{
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra)
				{
					Log.e(TAG, "onError");
					mp.stop();
					return false;
				}
			});
		}
		catch (Exception e)
		{
			Log.e(TAG, "catch");
			e.printStackTrace();
		}
	}

	/**
	 * 从网络获取Url并播放
	 * 
	 * @param mContext
	 * @param url
	 */
	public static void playFromIntenet(Context mContext, String url)
	{
		try
		{
			Log.e(TAG, "url:" + url);
			
			String soundPath = QuestionUtil.encodeUrl(url);
			
			getInstance().reset();/* 重置 */
			Log.e(TAG, "reset");
			getInstance().setDataSource(soundPath);
			Log.e(TAG, "setDataSource");
			getInstance().prepareAsync();
			Log.e(TAG, "prepare");
			getInstance().setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				
				@Override
				public void onPrepared(MediaPlayer mp)
				{
					Log.d(TAG, "preparedfinished");
					mp.start();
				}
			});
			getInstance().setOnErrorListener(new MediaPlayer.OnErrorListener()
			{
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra)
				{
					Log.e(TAG, "onError");
					mp.stop();
					return false;
				}
			});
			// This completion listener stays on the shared player until stop() clears it, so later
			// asset or file playback also stops on completion.
			getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					mp.stop();
				}
			});
		}
		catch (Exception e)
		{
			Log.e(TAG, "catch");
			e.printStackTrace();
		}
	}


	
	/**
	 * Starts a new Timer that fires once after 5000 ms on its own background thread and passes
	 * true to the listener, which must be set by then; mTimer is replaced, so stop() cancels only
	 * the latest timer.
	 */
	public static void MediaPlayerTimeOut()
	{
		mTimer = new Timer();
		mTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				this.cancel();
				mediaPlayerTimeOutListioner.MediaPlayerListioner(true);
			}
		}, 5000);// 此处设置开始计时时间
	}

	public static Timer getmTimer()
	{
		return mTimer;
	}

	public static void setmTimer(Timer mTimer)
	{
		MediaPlayerUtil.mTimer = mTimer;
	}

	public static MediaPlayerTimeOutListioner getMediaPlayerTimeOutListioner()
	{
		return mediaPlayerTimeOutListioner;
	}

	public static void setMediaPlayerTimeOutListioner(MediaPlayerTimeOutListioner mediaPlayerTimeOutListioner)
	{
		MediaPlayerUtil.mediaPlayerTimeOutListioner = mediaPlayerTimeOutListioner;
	}

	public interface MediaPlayerTimeOutListioner
	{
		public void MediaPlayerListioner(boolean isStop);
	}
	
	/**
	 * getInstance never returns null, so calling stop before any play creates the player.
	 */
	public static void stop()
	{
		if (getInstance() != null)
		{
			// stop is only called while playing, but the listeners and the timer are cleared
			// either way.
			if (getInstance().isPlaying())
				getInstance().stop();
			getInstance().setOnCompletionListener(null);
			getInstance().setOnPreparedListener(null);
			if (getmTimer() != null)
				getmTimer().cancel();
		}
	}
}
