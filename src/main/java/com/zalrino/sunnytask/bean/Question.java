/*
 * Models one question as read from the server, plus the state the answering screens keep while the
 * student works on it. The server fields, including the nested option, blank answer, student
 * answer and reading record types, have only getters. The transient fields are skipped by
 * serialization and are read and written through setters. A big question groups its small
 * questions through setSmallQuestions, and the list getters return the stored lists themselves
 * rather than copies.
 */
package com.zalrino.sunnytask.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一道题（服务器 JSON 由 Gson 填入）。transient 字段是做题时的状态，不来自服务器。
 */
public class Question {

	private String QuestionID;
	/** 大题为 "" */
	private String ParentID;
	private String QuestionModel;
	private String QuestionTitle;
	private String QuestionContent;
	private String Mp3Url;
	private String ImgUrl;
	private String UnitID;
	/**
	 * Raw text from the server; this class never splits or parses it.
	 */
	private String QuestionAnswer;
	/** 跟读遍数 */
	private int Round;
	private int Sort;
	private int TaskQueSort;
	/** 错误率 */
	private String WrongRate;
	private String Award;
	/**
	 * These stay null when the server sends none, because nothing here initializes them.
	 */
	private List<SelectList> SelectList;
	private List<BlankAnswer> BlankAnswer;
	private StuAnswer StuAnswer;
	private List<ReadRecord> ReadRecordList;

	/** 大题下的小题 */
	private transient List<Question> smallQuestions;
	private transient String parentName;
	/**
	 * Like the other transient fields, this starts at the Java default (0, false or null) on a
	 * freshly filled object.
	 */
	private transient int doTimes;
	private transient int onceTimeScore;
	private transient float smallScore;
	/**
	 * Has no setter here, so it keeps its initial null.
	 */
	private transient String highScoreUrl;
	private transient String currScoreUrl;
	private transient boolean done;
	private transient boolean finish;
	private transient boolean layoutClickable;
	private transient boolean questionWorkOK;
	/** M2 跟读状态 */
	private transient String type;
	private transient String M2Score;
	private transient String M2Time;
	private transient String M2YzsUrl;

	public String getQuestionID() {
		return QuestionID;
	}

	public String getParentID() {
		return ParentID;
	}

	public String getQuestionModel() {
		return QuestionModel;
	}

	public String getQuestionTitle() {
		return QuestionTitle;
	}

	public String getQuestionContent() {
		return QuestionContent;
	}

	public String getMp3Url() {
		return Mp3Url;
	}

	public String getImgUrl() {
		return ImgUrl;
	}

	public String getUnitID() {
		return UnitID;
	}

	public String getQuestionAnswer() {
		return QuestionAnswer;
	}

	public int getRound() {
		return Round;
	}

	public int getSort() {
		return Sort;
	}

	public int getTaskQueSort() {
		return TaskQueSort;
	}

	public void setTaskQueSort(int taskQueSort) {
		TaskQueSort = taskQueSort;
	}

	public String getWrongRate() {
		return WrongRate;
	}

	public String getAward() {
		return Award;
	}

	public List<SelectList> getSelectList() {
		return SelectList;
	}

	public List<BlankAnswer> getBlankAnswer() {
		return BlankAnswer;
	}

	public StuAnswer getStuAnswer() {
		return StuAnswer;
	}

	public List<ReadRecord> getReadRecordList() {
		return ReadRecordList;
	}

	public List<Question> getSmallQuestions() {
		return smallQuestions;
	}

	/**
	 * Stores the given list itself, not a copy, so later changes to the caller's list show through
	 * getSmallQuestions.
	 */
	public void setSmallQuestions(ArrayList<Question> smallQuestions) {
		this.smallQuestions = smallQuestions;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public int getDoTimes() {
		return doTimes;
	}

	public void setDoTimes(int doTimes) {
		this.doTimes = doTimes;
	}

	public int getOnceTimeScore() {
		return onceTimeScore;
	}

	public void setOnceTimeScore(int onceTimeScore) {
		this.onceTimeScore = onceTimeScore;
	}

	public float getSmallScore() {
		return smallScore;
	}

	public void setSmallScore(float smallScore) {
		this.smallScore = smallScore;
	}

	public String getHighScoreUrl() {
		return highScoreUrl;
	}

	public String getCurrScoreUrl() {
		return currScoreUrl;
	}

	public void setCurrScoreUrl(String currScoreUrl) {
		this.currScoreUrl = currScoreUrl;
	}

	public boolean isDone() {
		return done;
	}

	public void setDone(boolean done) {
		this.done = done;
	}

	public boolean isFinish() {
		return finish;
	}

	public void setFinish(boolean finish) {
		this.finish = finish;
	}

	public boolean isLayoutClickable() {
		return layoutClickable;
	}

	public void setLayoutClickable(boolean layoutClickable) {
		this.layoutClickable = layoutClickable;
	}

	public void setQuestionWorkOK(boolean questionWorkOK) {
		this.questionWorkOK = questionWorkOK;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getM2Score() {
		return M2Score;
	}

	public void setM2Score(String m2Score) {
		M2Score = m2Score;
	}

	public String getM2Time() {
		return M2Time;
	}

	public void setM2Time(String m2Time) {
		M2Time = m2Time;
	}

	public String getM2YzsUrl() {
		return M2YzsUrl;
	}

	public void setM2YzsUrl(String m2YzsUrl) {
		M2YzsUrl = m2YzsUrl;
	}

	/** 选项 */
	public static class SelectList {
		private int Sort;
		/** 1 为正确答案 */
		private int IsAnswer;
		private String SelectItem;
		private String ImgUrl;
		/** 是否被选中（界面状态） */
		private transient boolean select;

		public int getSort() {
			return Sort;
		}

		public int getIsAnswer() {
			return IsAnswer;
		}

		public String getSelectItem() {
			return SelectItem;
		}

		public String getImgUrl() {
			return ImgUrl;
		}

		public boolean isSelect() {
			return select;
		}

		public void setSelect(boolean select) {
			this.select = select;
		}
	}

	/** 填空/排序题的正确答案 */
	public static class BlankAnswer {
		private String Answer;

		public String getAnswer() {
			return Answer;
		}
	}

	/** 学生已作答的答案 */
	public static class StuAnswer {
		/**
		 * StuScore is a float here, while QuestionInfo and S_TaskStuBean keep their scores as
		 * strings.
		 */
		private String Answer;
		private float StuScore;
		/** 1 为对 */
		private int IsRight;

		public String getAnswer() {
			return Answer;
		}

		public float getStuScore() {
			return StuScore;
		}

		public int getIsRight() {
			return IsRight;
		}
	}

	/** 跟读记录 */
	public static class ReadRecord {
		/**
		 * In a reading record StuAnswer is a plain string, unlike the Question field of the same
		 * name, which is a StuAnswer object.
		 */
		private String StuAnswer;
		private float StuScore;
		private int Round;

		public String getStuAnswer() {
			return StuAnswer;
		}

		public float getStuScore() {
			return StuScore;
		}

		public int getRound() {
			return Round;
		}
	}
}
