/*
 * Plain holder with no logic of its own: the sender fills it through the setters before posting,
 * and the receiver reads the same values back through the getters. Nothing checks that sPage is
 * not above ePage or that stair is an element of stairs. Unset pages read 0 and unset references
 * read null.
 */
package com.king.reading.eventbus;

import com.king.reading.data.Secondary;
import com.king.reading.data.Stair;

import java.util.List;

/**
 * Carries the tapped catalogue entry and the page range of the course from ReadingFragment to
 * ReadingActivity (sticky post).
 */
public class FirstEventMsg {

	private int sPage;
	private int ePage;
	private Stair stair;
	private Secondary secondary;
	private List<Stair> stairs;

	public int getsPage() {
		return sPage;
	}

	public void setsPage(int sPage) {
		this.sPage = sPage;
	}

	public int getePage() {
		return ePage;
	}

	public void setePage(int ePage) {
		this.ePage = ePage;
	}

	public Stair getStair() {
		return stair;
	}

	public void setStair(Stair stair) {
		this.stair = stair;
	}

	public Secondary getSecondary() {
		return secondary;
	}

	public void setSecondary(Secondary secondary) {
		this.secondary = secondary;
	}

	public List<Stair> getStairs() {
		return stairs;
	}

	public void setStairs(List<Stair> stairs) {
		this.stairs = stairs;
	}
}
