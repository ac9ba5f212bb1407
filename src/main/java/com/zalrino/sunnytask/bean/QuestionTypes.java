/*
 * Maps question model strings to enum constants and lists the models whose small questions share
 * one page.
 */
package com.zalrino.sunnytask.bean;

/**
 * 题型（QuestionModel），toString() 即服务器的题型字符串
 */
public enum QuestionTypes {
	M1, M2, M3, M4, M5, M6, M7, M8, M9, M10, M11, M12, M13, M14, M15, M16, M17, M18, M19, D1,
	/** 未知题型（没有对应页面） */
	UNKNOWN;

	/** 题型字符串对应的题型，未知时为 UNKNOWN */
	public static QuestionTypes getType(String model) {
		// Exact, case-sensitive match on the constant name; null, "m1" and "UNKNOWN" all fall
		// through to UNKNOWN.
		for (QuestionTypes t : values()) {
			if (t != UNKNOWN && t.toString().equals(model)) {
				return t;
			}
		}
		return UNKNOWN;
	}

	/** 小题放在同一页的大题题型 */
	public static String[] getBigQuestion() {
		// Builds a new array on each call, so a caller can change it without affecting anyone
		// else.
		return new String[] { M2.toString(), M5.toString(), M8.toString(), M9.toString(), M10.toString(),
				M11.toString(), M16.toString(), M17.toString(), M18.toString(), M19.toString() };
	}
}
