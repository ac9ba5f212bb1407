/*
 * Stores four mutable strings for one matching cell. Sort is text, so a string comparison puts
 * "10" before "2"; callers that need numeric order must parse it first.
 */
package com.zalrino.sunnytask.bean;

/**
 * M16 连线格
 */
public class S_M16_InputBean {

	private String Sort;
	private String RealAnswer;
	private String Content;
	private String Type;

	public String getSort() {
		return Sort;
	}

	public void setSort(String sort) {
		Sort = sort;
	}

	public String getRealAnswer() {
		return RealAnswer;
	}

	public void setRealAnswer(String realAnswer) {
		RealAnswer = realAnswer;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}
}
