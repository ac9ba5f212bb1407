package com.king.reading.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A second-level catalogue entry of catalogue.json (a part of a unit), read by Gson. Img is relative
 * to Res/. selected is only the listening checklist's state.
 */
public class Secondary {
	/**
	 * 二级目录ID
	 */
	private int ID;

	private String Title;

	private int StartPage;

	private int EndPage;

	/**
	 * 封面图片
	 */
	private String Img;

	/**
	 * 三级目录
	 */
	private List<Tertiary> Tertiaries = new ArrayList<Tertiary>();

	private boolean selected = false;

	public Secondary() {
	}

	public int getID() {
		return ID;
	}

	public String getTitle() {
		return Title;
	}

	public int getStartPage() {
		return StartPage;
	}

	public int getEndPage() {
		return EndPage;
	}

	public String getImg() {
		return Img;
	}

	public List<Tertiary> getTertiaries() {
		return Tertiaries;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
