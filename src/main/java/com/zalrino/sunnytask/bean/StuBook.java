/*
 * Holds a book's name and ID as strings that can only be read through getters.
 */
package com.zalrino.sunnytask.bean;

/**
 * 学生的课本
 */
public class StuBook {

	private String BookName;
	private String BookID;

	public String getBookName() {
		return BookName;
	}

	public String getBookID() {
		return BookID;
	}
}
