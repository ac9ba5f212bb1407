package com.king.reading.data;

import java.util.List;

/**
 * One evaluated line: its score (0-100) and its words with their scores. The words carry only
 * text and score; parentID, userName, parentText and Sort are set by whoever stores them.
 */
public class LineResult {

	private float score;

	private List<WordResult> words;

	public float getScore() {
		return score;
	}

	public List<WordResult> getWords() {
		return words;
	}
}
