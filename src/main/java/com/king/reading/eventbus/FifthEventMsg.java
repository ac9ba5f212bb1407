/*
 * Bundles a float score with a Stair, a Secondary and a list of RoleAct objects into one message
 * object. The list is copied on the way in and handed back as is on the way out.
 */
package com.king.reading.eventbus;

import com.king.reading.data.RoleAct;
import com.king.reading.data.Secondary;
import com.king.reading.data.Stair;

import java.util.ArrayList;
import java.util.List;

public class FifthEventMsg {

	private float score;
	private Stair stair;
	private Secondary secondary;
	
	private List<RoleAct> roleActs;
	
	public FifthEventMsg(float score, Stair stair, Secondary secondary,
			List<RoleAct> roleActs) {
		super();
		this.score = score;
		this.stair = stair;
		this.secondary = secondary;
		// Takes its own ArrayList copy, so later edits to the caller's list don't show here; a
		// null list throws NullPointerException.
		this.roleActs = new ArrayList<RoleAct>(roleActs);
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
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
	 * Returns the held list itself, not a copy, so callers that edit it change this message's
	 * contents.
	 */
	public List<RoleAct> getRoleActs() {
		return roleActs;
	}

	public void setRoleActs(List<RoleAct> roleActs) {
		// Copies again, with the same null behaviour as the constructor.
		this.roleActs = new ArrayList<RoleAct>(roleActs);;
	}

	@Override
	public String toString() {
		return "FifthEventMsg [score=" + score + ", stair=" + stair
				+ ", secondary=" + secondary + ", roleActs=" + roleActs + "]";
	}
	
}
