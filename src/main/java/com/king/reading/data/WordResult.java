package com.king.reading.data;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * The evaluation result of one word of a follow-reading sentence, stored in table WordResult and
 * identified by parentID, userName, parentText (the sentence text) and Sort (the word's place).
 */
@Table(name = "WordResult")
public class WordResult {

	@Id
	private int id;

	/** 所属三级目录ID */
	private int parentID;

	private String userName;

	/** 所属句子文本 */
	private String parentText;

	/** 单词在句中的序号 */
	private int Sort;

	/** 单词 */
	private String text;

	/** 单词得分 */
	private float score;

	public WordResult() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParentID() {
		return parentID;
	}

	public void setParentID(int parentID) {
		this.parentID = parentID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getParentText() {
		return parentText;
	}

	public void setParentText(String parentText) {
		this.parentText = parentText;
	}

	public int getSort() {
		return Sort;
	}

	public void setSort(int sort) {
		Sort = sort;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}
}
