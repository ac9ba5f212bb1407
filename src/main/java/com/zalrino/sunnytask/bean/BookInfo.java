/*
 * Holds one textbook volume as a grade ID and name plus a volume ID and name, all set once in the
 * constructor and only read back afterwards, since there are no setters.
 */
package com.zalrino.sunnytask.bean;

/**
 * 一册课本（年级 + 册别）
 */
public class BookInfo {

	private String GradeID;
	private String GradeName;
	private String BookReelID;
	private String BookReelName;

	public BookInfo(String gradeID, String gradeName, String bookReelID, String bookReelName) {
		GradeID = gradeID;
		GradeName = gradeName;
		BookReelID = bookReelID;
		BookReelName = bookReelName;
	}

	public String getGradeID() {
		return GradeID;
	}

	public String getGradeName() {
		return GradeName;
	}

	public String getBookReelID() {
		return BookReelID;
	}

	public String getBookReelName() {
		return BookReelName;
	}
}
