/*
 * Bundles one Stair, one Secondary and one Tertiary into a message object, with getters, setters
 * and a toString. All three are stored as the references passed, with no copying and no null
 * checks.
 */
package com.king.reading.eventbus;

import com.king.reading.data.Secondary;
import com.king.reading.data.Stair;
import com.king.reading.data.Tertiary;

public class ThirdEventMsg {
	
	private Stair stair;
	private Secondary secondary;
	private Tertiary tertiary;
	
	/**
	 * Any argument may be null, and toString then prints "null" for it.
	 */
	public ThirdEventMsg(Stair stair, Secondary secondary, Tertiary tertiary) {
		super();
		this.stair = stair;
		this.secondary = secondary;
		this.tertiary = tertiary;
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

	public Tertiary getTertiary() {
		return tertiary;
	}

	public void setTertiary(Tertiary tertiary) {
		this.tertiary = tertiary;
	}

	@Override
	public String toString() {
		return "ThirdEventMsg [stair=" + stair + ", secondary=" + secondary
				+ ", tertiary=" + tertiary + "]";
	}
	
}
