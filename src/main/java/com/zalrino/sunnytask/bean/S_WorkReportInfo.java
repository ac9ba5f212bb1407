/*
 * Holds one student's work report: the list of QuestionInfo entries plus the task ID, name, submit
 * date, time spent and score, all kept as strings except the list. The constructor sets every
 * field except HasWrongQue, which stays null until setHasWrongQue is called, and toString leaves
 * that field out.
 */
package com.zalrino.sunnytask.bean;

import java.util.ArrayList;

public class S_WorkReportInfo {

	/** 题目是否答错 */
	private String HasWrongQue;
	private ArrayList<QuestionInfo> QuestionList;
	private String StuTaskID;
	private String TrueName;
	private String SubmitDate;
	private String SpendTime;
	private String StuScore;

	/**
	 * The list is stored by reference and not copied, so later changes to the caller's list show
	 * through getQuestionList.
	 */
	public S_WorkReportInfo(ArrayList<QuestionInfo> questionList,
			String stuTaskID, String trueName, String submitDate,
			String spendTime, String stuScore) {
		QuestionList = questionList;
		StuTaskID = stuTaskID;
		TrueName = trueName;
		SubmitDate = submitDate;
		SpendTime = spendTime;
		StuScore = stuScore;
	}

	public String getHasWrongQue() {
		return HasWrongQue;
	}

	public void setHasWrongQue(String hasWrongQue) {
		HasWrongQue = hasWrongQue;
	}

	public ArrayList<QuestionInfo> getQuestionList() {
		return QuestionList;
	}

	public void setQuestionList(ArrayList<QuestionInfo> questionList) {
		QuestionList = questionList;
	}

	public String getStuTaskID() {
		return StuTaskID;
	}

	public void setStuTaskID(String stuTaskID) {
		StuTaskID = stuTaskID;
	}

	public String getTrueName() {
		return TrueName;
	}

	public void setTrueName(String trueName) {
		TrueName = trueName;
	}

	public String getSubmitDate() {
		return SubmitDate;
	}

	public void setSubmitDate(String submitDate) {
		SubmitDate = submitDate;
	}

	public String getSpendTime() {
		return SpendTime;
	}

	public void setSpendTime(String spendTime) {
		SpendTime = spendTime;
	}

	public String getStuScore() {
		return StuScore;
	}

	public void setStuScore(String stuScore) {
		StuScore = stuScore;
	}

	@Override
	public String toString() {
		// The output omits HasWrongQue, so two reports that differ only in that flag print the
		// same text.
		return "workReportInfo [QuestionList=" + QuestionList + ", StuTaskID="
				+ StuTaskID + ", TrueName=" + TrueName + ", SubmitDate="
				+ SubmitDate + ", SpendTime=" + SpendTime + ", StuScore="
				+ StuScore + "]";
	}

}
