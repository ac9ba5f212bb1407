/*
 * Holds one row of a task report (a question title, its score and a finish flag), all kept as
 * strings with getters only.
 */
package com.zalrino.sunnytask.bean;

/**
 * 作业报告里的一题
 */
public class QuestionInfo {

	private String QuestionTitle;
	private String QuestionScore;
	/** "1" 为已完成 */
	private String IsFinish;

	public String getQuestionTitle() {
		return QuestionTitle;
	}

	public String getQuestionScore() {
		return QuestionScore;
	}

	public String getIsFinish() {
		return IsFinish;
	}
}
