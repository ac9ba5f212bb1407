package com.king.reading.data;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.util.List;

/**
 * One follow-reading sentence: read by Gson from follow.json (Sort, Text, Sound) and stored with its
 * score and counts in table Follow (one row per parentID, userName and Sort). The button states and
 * progress (s = original sound, r = recording, p = playback; state 0 idle, 1 playing, 2 paused) and
 * the word results are not stored.
 */
@Table(name = "Follow")
public class Follow {

	@Id
	private int id;

	/** 序号 */
	private int Sort;

	/** 句子文本 */
	private String Text;

	/** 原音路径，相对于 Res/ */
	private String Sound;

	/** 所属三级目录ID */
	private int parentID;

	private String userName;

	/** 评测分数，小于0表示未评测 */
	private float Score = -1;

	private int PlayCount;

	private int RecordCount;

	@Transient
	private List<WordResult> words;

	@Transient
	private int sState;
	@Transient
	private int sCurProgress;
	@Transient
	private int sMaxProgress = 100;

	@Transient
	private int rState;
	@Transient
	private int rCurProgress;
	@Transient
	private int rMaxProgress = 100;

	@Transient
	private int pState;
	@Transient
	private int pCurProgress;
	@Transient
	private int pMaxProgress = 100;

	public Follow() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSort() {
		return Sort;
	}

	public void setSort(int sort) {
		Sort = sort;
	}

	public String getText() {
		return Text;
	}

	public void setText(String text) {
		Text = text;
	}

	public String getSound() {
		return Sound;
	}

	public void setSound(String sound) {
		Sound = sound;
	}

	public int getParentID() {
		return parentID;
	}

	public void setParentID(int parentID) {
		this.parentID = parentID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public float getScore() {
		return Score;
	}

	public void setScore(float score) {
		Score = score;
	}

	public int getPlayCount() {
		return PlayCount;
	}

	public void setPlayCount(int playCount) {
		PlayCount = playCount;
	}

	public int getRecordCount() {
		return RecordCount;
	}

	public void setRecordCount(int recordCount) {
		RecordCount = recordCount;
	}

	public List<WordResult> getWords() {
		return words;
	}

	public void setWords(List<WordResult> words) {
		this.words = words;
	}

	public int getsState() {
		return sState;
	}

	public void setsState(int sState) {
		this.sState = sState;
	}

	public int getsCurProgress() {
		return sCurProgress;
	}

	public void setsCurProgress(int sCurProgress) {
		this.sCurProgress = sCurProgress;
	}

	public int getsMaxProgress() {
		return sMaxProgress;
	}

	public void setsMaxProgress(int sMaxProgress) {
		this.sMaxProgress = sMaxProgress;
	}

	public int getrState() {
		return rState;
	}

	public void setrState(int rState) {
		this.rState = rState;
	}

	public int getrCurProgress() {
		return rCurProgress;
	}

	public void setrCurProgress(int rCurProgress) {
		this.rCurProgress = rCurProgress;
	}

	public int getrMaxProgress() {
		return rMaxProgress;
	}

	public void setrMaxProgress(int rMaxProgress) {
		this.rMaxProgress = rMaxProgress;
	}

	public int getpState() {
		return pState;
	}

	public void setpState(int pState) {
		this.pState = pState;
	}

	public int getpCurProgress() {
		return pCurProgress;
	}

	public void setpCurProgress(int pCurProgress) {
		this.pCurProgress = pCurProgress;
	}

	public int getpMaxProgress() {
		return pMaxProgress;
	}

	public void setpMaxProgress(int pMaxProgress) {
		this.pMaxProgress = pMaxProgress;
	}

	/**
	 * Sentences are equal when their Sort matches (FollowActivity merges saved rows into the parsed
	 * list this way).
	 */
	@Override
	public boolean equals(Object o) {
		return Sort == ((Follow) o).getSort();
	}
}
