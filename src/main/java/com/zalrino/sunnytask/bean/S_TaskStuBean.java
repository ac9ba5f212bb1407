/*
 * Holds one student task as mutable strings, each with a getter and setter, and nothing is parsed
 * or checked. Because the deadline, state and score are text, any date comparison, state test or
 * score arithmetic means the caller must parse them first. A value that is never set stays null.
 */
package com.zalrino.sunnytask.bean;

/**
 * 学生任务
 */
public class S_TaskStuBean {

	private String StuTaskID;
	private String TaskTitle;
	private String TaskType;
	private String Deadline;
	private String StuTaskState;
	private String StuScore;

	public String getStuTaskID() {
		return StuTaskID;
	}

	public void setStuTaskID(String stuTaskID) {
		StuTaskID = stuTaskID;
	}

	public String getTaskTitle() {
		return TaskTitle;
	}

	public void setTaskTitle(String taskTitle) {
		TaskTitle = taskTitle;
	}

	public String getTaskType() {
		return TaskType;
	}

	public void setTaskType(String taskType) {
		TaskType = taskType;
	}

	public String getDeadline() {
		return Deadline;
	}

	public void setDeadline(String deadline) {
		Deadline = deadline;
	}

	public String getStuTaskState() {
		return StuTaskState;
	}

	public void setStuTaskState(String stuTaskState) {
		StuTaskState = stuTaskState;
	}

	public String getStuScore() {
		return StuScore;
	}

	public void setStuScore(String stuScore) {
		StuScore = stuScore;
	}
}
