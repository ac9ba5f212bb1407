/*
 * Bundles a Stair, a Secondary and two lists, RoleSelect and RoleAct, into one message object. The
 * constructor and the setters handle the lists differently, and a maintainer must keep that
 * difference in mind.
 */
package com.king.reading.eventbus;

import com.king.reading.data.RoleAct;
import com.king.reading.data.RoleSelect;
import com.king.reading.data.Secondary;
import com.king.reading.data.Stair;

import java.util.ArrayList;
import java.util.List;

public class FourthEventMsg {

    private Stair stair;
    private Secondary secondary;
	
    private List<RoleSelect> roleSelects;
	private List<RoleAct> roleActs;
	
	public FourthEventMsg(Stair stair, Secondary secondary,
			List<RoleSelect> roleSelects, List<RoleAct> roleActs) {
		super();
		this.stair = stair;
		this.secondary = secondary;
		// Unlike the setters, the constructor stores both lists as given, so the caller and this
		// object share them. Changes on either side are seen by both, and null lists are accepted
		// here.
		this.roleSelects = roleSelects;
		this.roleActs = roleActs;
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


	public List<RoleSelect> getRoleSelects() {
		return roleSelects;
	}

	public void setRoleSelects(List<RoleSelect> roleSelects) {
		// Stores a copy, which breaks any sharing set up by the constructor; a null argument
		// throws NullPointerException.
		this.roleSelects = new ArrayList<RoleSelect>(roleSelects);
	}

	public List<RoleAct> getRoleActs() {
		return roleActs;
	}

	public void setRoleActs(List<RoleAct> roleActs) {
		this.roleActs = new ArrayList<RoleAct>(roleActs);
	}

	@Override
	public String toString() {
		// Prints only the two lists; stair and secondary are left out of the output.
		return "FourthEventMsg [roleSelects=" + roleSelects + ", roleActs="
				+ roleActs + "]";
	}
	
}
