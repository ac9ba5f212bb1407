/*
 * Holds a semester's name and state as mutable strings; State is text, not a number or flag.
 */
package com.zalrino.sunnytask.bean;

/**
 * 学期（任务列表的学期弹窗）
 */
public class S_TaskGradeBean {

	private String Name;
	private String State;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		State = state;
	}
}
