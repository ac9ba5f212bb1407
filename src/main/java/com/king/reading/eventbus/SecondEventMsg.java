/*
 * Bundles a Stair, a Secondary and a list of Tertiary objects into one message object. The list is
 * copied whenever it is set, and the getter exposes the held copy.
 */
package com.king.reading.eventbus;

import com.king.reading.data.Secondary;
import com.king.reading.data.Stair;
import com.king.reading.data.Tertiary;

import java.util.ArrayList;
import java.util.List;

public class SecondEventMsg {
	
	private Stair stair;
	private Secondary secondary;
	private List<Tertiary> tertiaries;
	
	public SecondEventMsg(Stair stair, Secondary secondary,
			List<Tertiary> tertiaries) {
		super();
		this.stair = stair;
		this.secondary = secondary;
		// Copies the list so the caller's later changes don't leak in; passing null throws
		// NullPointerException.
		this.tertiaries = new ArrayList<Tertiary>(tertiaries);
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

	/**
	 * Returns the internal copy, so edits made through it change this message.
	 */
	public List<Tertiary> getTertiaries() {
		return tertiaries;
	}

	public void setTertiaries(List<Tertiary> tertiaries) {
		this.tertiaries = new ArrayList<Tertiary>(tertiaries);
	}

	@Override
	public String toString() {
		return "SecondEventMsg [stair=" + stair + ", secondary=" + secondary
				+ ", tertiaries=" + tertiaries + "]";
	}
	
}
