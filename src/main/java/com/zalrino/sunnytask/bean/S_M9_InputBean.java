/*
 * Same shape as the M8 cell but without an ID: three mutable strings for name, real answer and
 * type, with no checks or defaults.
 */
package com.zalrino.sunnytask.bean;

/**
 * M9 排序格
 */
public class S_M9_InputBean {

	private String Name;
	private String RealAnswer;
	private String Type;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getRealAnswer() {
		return RealAnswer;
	}

	public void setRealAnswer(String realAnswer) {
		RealAnswer = realAnswer;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}
}
