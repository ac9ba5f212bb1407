/*
 * Describes one role and the lines it speaks. It holds a sort number, the role name, RoleElement
 * entries, the ids stairId, secondaryId and tertiaryId, and a checked flag, all read and written
 * through plain accessors.
 */
package com.king.reading.data;

import java.util.ArrayList;
import java.util.List;

public class RoleAct {
	
	/**
	 * 序号
	 */
	private int Sort;
	/**
	 * 角色名称
	 */
	private String Role;
	
	private int stairId;
	private int secondaryId;
	private int tertiaryId;
	
	/**
	 * 角色所演台词
	 */
	private List<RoleElement> Elements=new ArrayList<RoleElement>();
	
	/**
	 * 是否选中
	 */
	private boolean isChecked=false;

	public int getSort() {
		return Sort;
	}

	public void setSort(int sort) {
		Sort = sort;
	}

	public String getRole() {
		return Role;
	}

	public void setRole(String role) {
		Role = role;
	}

	public List<RoleElement> getElements() {
		return Elements;
	}

	public void setElements(List<RoleElement> elements) {
		Elements = elements;
	}

	public RoleAct() {
		super();
	}

	/**
	 * isChecked keeps its default of false.
	 */
	public RoleAct(int sort, String role, List<RoleElement> elements,
			int stairId, int secondaryId, int tertiaryId) {
		super();
		Sort = sort;
		Role = role;
		Elements = elements;
		this.stairId = stairId;
		this.secondaryId = secondaryId;
		this.tertiaryId = tertiaryId;
	}

	public int getStairId() {
		return stairId;
	}

	public void setStairId(int stairId) {
		this.stairId = stairId;
	}

	public int getSecondaryId() {
		return secondaryId;
	}

	public void setSecondaryId(int secondaryId) {
		this.secondaryId = secondaryId;
	}

	public int getTertiaryId() {
		return tertiaryId;
	}

	public void setTertiaryId(int tertiaryId) {
		this.tertiaryId = tertiaryId;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	
	

	/**
	 * isChecked is not part of the string.
	 */
	@Override
	public String toString() {
		return "RoleAct [sort=" + Sort + ", role=" + Role + ", elements="
				+ Elements + ", stairId=" + stairId + ", secondaryId="
				+ secondaryId + ", tertiaryId=" + tertiaryId + "]";
	}

	
}
