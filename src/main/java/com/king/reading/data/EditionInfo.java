/*
 * Groups the courses of one textbook edition and maps to the table EditionInfo2, keyed by the int
 * ID, while equality compares EditionID. setCourseList merges a new course list into the current
 * one, so the CourseInfo objects already held keep their download state.
 */
package com.king.reading.data;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.ArrayList;
import java.util.List;

@Table(name="EditionInfo2")
public class EditionInfo {
	/**
	 * 教材版本ID
	 */
	private int EditionID;
	
	/**
	 * 教材版本名称
	 */
	private String EditionName;
	
	/**
	 * 课程
	 */
	private List<CourseInfo> CourseList;
	
	@Id private int ID;

	public int getEditionID() {
		return EditionID;
	}

	public void setEditionID(int editionID) {
		EditionID = editionID;
	}

	public String getEditionName() {
		return EditionName;
	}

	public void setEditionName(String editionName) {
		EditionName = editionName;
	}

	public List<CourseInfo> getCourseList() {
		return CourseList;
	}

	public void setCourseList(List<CourseInfo> courseList) {

		// An unset or empty list just takes a copy, because there is nothing to merge.
		if (CourseList == null || CourseList.size() == 0) {
			CourseList = new ArrayList<CourseInfo>(courseList);
			return;
		}

		// Each incoming course whose ID matches one already held gets its catalog fields copied
		// into the held object, and that object replaces it in courseList, which changes the
		// caller's list. Example: held [A(1), B(2)] and incoming [B'(2), C(3)] give [B with B'
		// data, C], and A is dropped.
		for (CourseInfo info : courseList) {
			if (CourseList.contains(info)) {
				CourseList.get(CourseList.indexOf(info)).copy(info);
				courseList.set(courseList.indexOf(info), CourseList.get(CourseList.indexOf(info)));
			}
		}

		// The result takes the members and order of courseList.
		CourseList.clear();
		CourseList.addAll(courseList);
	}

	@Override
	public boolean equals(Object o) {
		return EditionID == ((EditionInfo)o).getEditionID();
	}

	@Override
	public String toString() {
		return "EditionInfo2 [EditionID=" + EditionID + ", EditionName="
				+ EditionName + ", CourseList=" + CourseList + "]";
	}
	
	
}
