/*
 * Stores the name, type and real answer of a key or letter cell as mutable strings, each with a
 * getter and setter; none of them is checked or defaulted here.
 */
package com.zalrino.sunnytask.bean;

/**
 * M3 键盘按键或字母格
 */
public class S_M3_KeyBoardBean {

	private String Name;
	private String Type;
	private String RealAnswer;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getRealAnswer() {
		return RealAnswer;
	}

	public void setRealAnswer(String realAnswer) {
		RealAnswer = realAnswer;
	}
}
