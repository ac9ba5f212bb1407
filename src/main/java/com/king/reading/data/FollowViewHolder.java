/*
 * Caches the widgets and async progress loaders for one item view, identified by its position, so
 * the view can be bound again without looking up its children. It holds a sentence text view,
 * ProgressButtons for pSound, pRecord and playBack with TextViews tSound and tRecord, a rating
 * bar, and a score layout with title and value views. Only getters and setters touch these fields.
 * No method here links a loader to a button.
 */
package com.king.reading.data;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.king.reading.widget.AsyncRecordProgressLoader;
import com.king.reading.widget.AsyncSoundProgressLoader;
import com.king.reading.widget.CustomRatingBar;
import com.king.reading.widget.ProgressButton;

public class FollowViewHolder {
	/**
	 * Item index, and the only field that equals reads.
	 */
	private int position;
	private TextView text;  //语句
	
	private ProgressButton pSound;
	private TextView tSound;
	private CustomRatingBar scoreBar;
	
	private ProgressButton pRecord;
	private TextView tRecord;
	private LinearLayout scoreLayout;
	private TextView scoreTitle;
	private TextView score;
	
	private ProgressButton playBack;
	
	/**
	 * soundProgressLoader and playbackLoader share one type, so the compiler cannot catch one
	 * being passed to the other's setter.
	 */
	private AsyncSoundProgressLoader soundProgressLoader;
	private AsyncRecordProgressLoader recordProgressLoader;
	private AsyncSoundProgressLoader playbackLoader;
	
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public AsyncSoundProgressLoader getSoundProgressLoader() {
		return soundProgressLoader;
	}
	public void setSoundProgressLoader(AsyncSoundProgressLoader soundProgressLoader) {
		this.soundProgressLoader = soundProgressLoader;
	}
	public AsyncRecordProgressLoader getRecordProgressLoader() {
		return recordProgressLoader;
	}
	public void setRecordProgressLoader(AsyncRecordProgressLoader recordProgressLoader) {
		this.recordProgressLoader = recordProgressLoader;
	}
	public AsyncSoundProgressLoader getPlaybackLoader() {
		return playbackLoader;
	}
	public void setPlaybackLoader(AsyncSoundProgressLoader playbackLoader) {
		this.playbackLoader = playbackLoader;
	}
	public TextView getText() {
		return text;
	}
	public void setText(TextView text) {
		this.text = text;
	}
	
	public ProgressButton getpSound() {
		return pSound;
	}
	public void setpSound(ProgressButton pSound) {
		this.pSound = pSound;
	}
	public TextView gettSound() {
		return tSound;
	}
	public void settSound(TextView tSound) {
		this.tSound = tSound;
	}
	public ProgressButton getpRecord() {
		return pRecord;
	}
	public void setpRecord(ProgressButton pRecord) {
		this.pRecord = pRecord;
	}
	public TextView gettRecord() {
		return tRecord;
	}
	public void settRecord(TextView tRecord) {
		this.tRecord = tRecord;
	}
	
	public ProgressButton getPlayBack() {
		return playBack;
	}
	public void setPlayBack(ProgressButton playBack) {
		this.playBack = playBack;
	}
	public TextView getScore() {
		return score;
	}
	public void setScore(TextView score) {
		this.score = score;
	}
	
	public TextView getScoreTitle() {
		return scoreTitle;
	}
	public void setScoreTitle(TextView scoreTitle) {
		this.scoreTitle = scoreTitle;
	}
	
	public LinearLayout getScoreLayout() {
		return scoreLayout;
	}
	public void setScoreLayout(LinearLayout scoreLayout) {
		this.scoreLayout = scoreLayout;
	}
	public CustomRatingBar getScoreBar() {
		return scoreBar;
	}
	public void setScoreBar(CustomRatingBar scoreBar) {
		this.scoreBar = scoreBar;
	}
	/**
	 * Two holders are equal when their positions match, whatever views or loaders they hold; o
	 * must be a non-null FollowViewHolder or the cast throws. Example: two holders both at
	 * position 3 are equal even if they hold different TextViews.
	 */
	@Override
	public boolean equals(Object o) {
		return getPosition() == ((FollowViewHolder)o).getPosition();
	}
	
	
	
}
