/*
 * Models a first-level catalog entry with a page range and a list of second-level entries, whose
 * selection decides this entry's own. isSelected is worked out from the children on every call,
 * and setSelected pushes the value down to every child.
 */
package com.king.reading.data;

import java.util.ArrayList;
import java.util.List;

public class Stair {
	/**
	 * 一级目录ID
	 */
	private int ID;
	
	/**
	 * 目录名
	 */
	private String Title;
	
	/**
	 * 记录该节开始页码
	 */
	private int StartPage;

	/**
	 * 记录该节结束页码
	 */
	private int EndPage;
	
	/**
	 * Written by setSelected and shown by toString, but isSelected ignores it.
	 */
	private boolean selected = false;
	
	/**
	 * 该数据集合中的二级目录
	 */
	private List<Secondary> Secondaries = new ArrayList<Secondary>();
	
	public Stair() {
	}

	/**
	 * 构造函数
	 */
	public Stair(int iD, String title, int startPage, int endPage,
			List<Secondary> secondaries) {
		ID = iD;
		Title = title;
		StartPage = startPage;
		EndPage = endPage;
		// Keeps the caller's list reference, while setSecondaries makes a copy.
		Secondaries = secondaries;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public int getStartPage() {
		return StartPage;
	}

	public void setStartPage(int startPage) {
		StartPage = startPage;
	}

	public int getEndPage() {
		return EndPage;
	}

	public void setEndPage(int endPage) {
		EndPage = endPage;
	}

	/**
	 * True only when the list is non-empty and every child is selected. With 3 children and 2
	 * selected it returns false, and with no children it returns false even after
	 * setSelected(true).
	 */
	public boolean isSelected() {
		//遍历所有二级目录
		int selectedNum = 0;
		for (int i = 0; i < Secondaries.size(); i++) {
			if(Secondaries.get(i).isSelected()){
				selectedNum++;
			}
		}
		//所有二级目录都被选中的时候，一级目录才被选中
		return selectedNum == Secondaries.size() && selectedNum != 0;
	}
	
	/**
	 * 设置一级目录是否被选中
	 * <p>同时设置二级目录
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		setSecondariesSelected(selected);
	}
	
	public List<Secondary> getSecondaries() {
		return Secondaries;
	}

	public void setSecondaries(List<Secondary> secondaries) {
		// Copies the list so later changes to the caller's list do not reach this entry; the
		// Secondary objects themselves are shared.
		Secondaries = new ArrayList<Secondary>(secondaries);
	}
	
	/**
	 * Sets each child without touching this entry's selected field.
	 */
	public void setSecondariesSelected(boolean selected) {
		//遍历所有二级目录
		for (int i = 0; i < Secondaries.size(); i++) {
			Secondaries.get(i).setSelected(selected);
		}
	}
	
	
	@Override
	public String toString() {
		return "Stair [ID=" + ID + ", Title=" + Title + ", StartPage="
				+ StartPage + ", EndPage=" + EndPage + ", selected=" + selected
				+ ", Secondaries=" + Secondaries + "]";
	}
}
