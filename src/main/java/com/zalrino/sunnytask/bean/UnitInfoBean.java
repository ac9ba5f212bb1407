/*
 * Holds a unit's name, ID and selected count, fixed at construction with no setters, so a changed
 * count needs a new instance.
 */
package com.zalrino.sunnytask.bean;

/**
 * 题目树里的单元节点
 */
public class UnitInfoBean {

	private String unitName;
	private String unitId;
	/** 已选题数 */
	private int numSelected;

	public UnitInfoBean(String unitName, String unitId, int numSelected) {
		this.unitName = unitName;
		this.unitId = unitId;
		this.numSelected = numSelected;
	}

	public String getUnitId() {
		return unitId;
	}

	public String getUnitName() {
		return unitName;
	}

	public int getNumSelected() {
		return numSelected;
	}
}
