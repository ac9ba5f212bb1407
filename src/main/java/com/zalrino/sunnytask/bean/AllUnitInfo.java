/*
 * Data holder for the unit response: grade, book reel, edition and unit lists, with each unit
 * holding its questions. Every field is read through getters only, except QuestionInfo's pick
 * count and selected flag. Those two are state kept on the client and are marked transient.
 */
package com.zalrino.sunnytask.bean;

import java.util.ArrayList;

/**
 * 课本练习的单元数据（GetUnitsByBookID / GetUnitsByWhere 的 Data）
 */
public class AllUnitInfo {

	private ArrayList<GradeInfo> GradeList;
	private ArrayList<BookReelInfo> BookReelList;
	private ArrayList<EditionInfo> EditionList;
	private ArrayList<UnitInfo> UnitList;

	public ArrayList<GradeInfo> getGradeList() {
		return GradeList;
	}

	public ArrayList<BookReelInfo> getBookReelList() {
		return BookReelList;
	}

	public ArrayList<EditionInfo> getEditionList() {
		return EditionList;
	}

	public ArrayList<UnitInfo> getUnitList() {
		return UnitList;
	}

	/** 年级 */
	public class GradeInfo {
		private String GradeID;
		private String GradeName;

		/**
		 * GradeInfo is a non-static inner class, so creating one needs an AllUnitInfo instance,
		 * e.g. info.new GradeInfo(id, name); BookReelInfo works the same way.
		 */
		public GradeInfo(String gradeID, String gradeName) {
			GradeID = gradeID;
			GradeName = gradeName;
		}

		public String getGradeID() {
			return GradeID;
		}

		public String getGradeName() {
			return GradeName;
		}
	}

	/** 册别（上/下册） */
	public class BookReelInfo {
		private String BookReelID;
		private String BookReelName;

		public BookReelInfo(String bookReelID, String bookReelName) {
			BookReelID = bookReelID;
			BookReelName = bookReelName;
		}

		public String getBookReelID() {
			return BookReelID;
		}

		public String getBookReelName() {
			return BookReelName;
		}
	}

	/** 教材版本 */
	public class EditionInfo {
		/**
		 * The edition id is an int, unlike the String ids in the other lists.
		 */
		private int EditionID;
		private String EditionName;

		public int getEditionID() {
			return EditionID;
		}

		public String getEditionName() {
			return EditionName;
		}
	}

	/** 单元 */
	public class UnitInfo {
		private String UnitID;
		private String KeyWord;
		private String UnitName;
		private ArrayList<QuestionInfo> QuestionList;

		public String getUnitID() {
			return UnitID;
		}

		public String getKeyWord() {
			return KeyWord;
		}

		public String getUnitName() {
			return UnitName;
		}

		public ArrayList<QuestionInfo> getQuestionList() {
			return QuestionList;
		}
	}

	/** 单元下的题目 */
	public class QuestionInfo {
		private String QuestionID;
		private String QuestionTitle;
		/** 题目类型（部分） */
		private String Section;
		private String UnitID;
		private int Sort;
		/** 选题次数 */
		private transient int quesTimes;
		/**
		 * Whether the question is ticked. It starts false and changes only through setSelect.
		 */
		private transient boolean select;

		public String getQuestionID() {
			return QuestionID;
		}

		public String getQuestionTitle() {
			return QuestionTitle;
		}

		public String getSection() {
			return Section;
		}

		public String getUnitID() {
			return UnitID;
		}

		public int getSort() {
			return Sort;
		}

		public int getQuesTimes() {
			return quesTimes;
		}

		public void setQuesTimes(int quesTimes) {
			this.quesTimes = quesTimes;
		}

		public boolean isSelect() {
			return select;
		}

		public void setSelect(boolean select) {
			this.select = select;
		}
	}
}
