package com.king.reading.data;

/**
 * One line of a role in roleAct.json (Text, Sound relative to Res/), read by Gson, with its score
 * and the recording button's state (0 idle, 1 recording) and progress.
 */
public class RoleElement {

	private String Text;

	private String Sound;

	private float Score;

	private int rState;

	private int rCurProgress;

	private int rMaxProgress = 100;

	public RoleElement() {
	}

	public String getText() {
		return Text;
	}

	public String getSound() {
		return Sound;
	}

	public float getScore() {
		return Score;
	}

	public void setScore(float score) {
		Score = score;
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
}
