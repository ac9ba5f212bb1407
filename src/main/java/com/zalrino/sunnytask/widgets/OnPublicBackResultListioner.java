/*
 * Callback for a back action and for a request to play audio.
 */
package com.zalrino.sunnytask.widgets;

public interface OnPublicBackResultListioner {
	/**
	 * 后退
	 */
	public void onBack();
	
	/**
	 *  音频播放
	 */
	public void onMediaPlayer();

}
