package com.king.reading.data;

/**
 * A third-level catalogue entry (a lesson of follow-reading or role-play), read by Gson from
 * catalogue.json and tertiarys_*.json. Img is relative to Res/.
 */
public class Tertiary {
	/**
	 * 三级目录ID
	 */
	private int ID;

	private String Title;

	private int StartPage;

	/**
	 * 封面图片
	 */
	private String Img;

	public Tertiary() {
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

	public String getImg() {
		return Img;
	}

	/**
	 * Entries are equal when their IDs are equal.
	 */
	@Override
	public boolean equals(Object o) {
		return ID == ((Tertiary) o).getID();
	}
}
