/*
 * Stores three mutable strings for a key or cell; IsSelector is text rather than a boolean, so
 * callers must compare it as a string.
 */
package com.zalrino.sunnytask.bean;

/**
 * 键盘按键或输入格（M11、M17）
 */
public class S_KeyBoardBean {

	private String Name;
	private String IsSelector;
	private String Type;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getIsSelector() {
		return IsSelector;
	}

	public void setIsSelector(String isSelector) {
		IsSelector = isSelector;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}
}
