package com.king.reading.data;

/**
 * A role offered in the choose-role dialog. Roles are equal when their names are equal.
 */
public class RoleSelect {

	private String name;

	private boolean selected = false;

	public RoleSelect(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RoleSelect && name.equals(((RoleSelect) o).getName());
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
