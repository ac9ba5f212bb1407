package com.king.reading.data;

/**
 * One hotspot of a page XML: its id, size and position as fractions of the page (cX, cY the
 * <x>, <y> values) and its sound path relative to the course folder.
 */
public class DialogButtonConfig {

	private int id;

	private float width;

	private float height;

	private float cX;

	private float cY;

	private String soundFilePath;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getcX() {
		return cX;
	}

	public void setcX(float cX) {
		this.cX = cX;
	}

	public float getcY() {
		return cY;
	}

	public void setcY(float cY) {
		this.cY = cY;
	}

	public String getSoundFilePath() {
		return soundFilePath;
	}

	public void setSoundFilePath(String soundFilePath) {
		this.soundFilePath = soundFilePath;
	}
}
