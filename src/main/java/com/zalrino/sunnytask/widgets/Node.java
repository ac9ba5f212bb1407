package com.zalrino.sunnytask.widgets;

import com.king.syslearning.R;
import com.zalrino.sunnytask.bean.AllUnitInfo;
import com.zalrino.sunnytask.bean.UnitInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the tree shown by TreeListViewAdapter. The level follows from the parent chain
 * (root = 0).
 */
public class Node {

	private String id;
	private String pId;
	private String name;
	private boolean isExpand = false;
	private Node parent;
	private List<Node> children = new ArrayList<Node>();
	private UnitInfoBean unitInfoBean;
	private AllUnitInfo.QuestionInfo questionInfo;

	public Node(String id, String pId, String name, UnitInfoBean unitInfoBean,
			AllUnitInfo.QuestionInfo questionInfo) {
		this.id = id;
		this.pId = pId;
		this.name = name;
		this.unitInfoBean = unitInfoBean;
		this.questionInfo = questionInfo;
	}

	public String getId() {
		return id;
	}

	public String getpId() {
		return pId;
	}

	public String getName() {
		return name;
	}

	public int getLevel() {
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public boolean isExpand() {
		return isExpand;
	}

	/** Collapsing a node also collapses its subtree. */
	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
		if (!isExpand) {
			for (Node child : children) {
				child.setExpand(false);
			}
		}
	}

	public Node getParent() {
		return parent;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public List<Node> getChildren() {
		return children;
	}

	public boolean isRoot() {
		return parent == null;
	}

	/** A group row: a root (a unit, even without questions) or a node with children. */
	public boolean isGroup() {
		return parent == null || !children.isEmpty();
	}

	/** Visible when every ancestor is expanded. */
	public boolean isVisible() {
		return parent == null || (parent.isExpand() && parent.isVisible());
	}

	/** Open/closed arrow for a group row, none (0) for a leaf. */
	public int getIcon() {
		if (!isGroup()) {
			return 0;
		}
		return isExpand ? R.drawable.icon_fold_expand : R.drawable.icon_fold_packup;
	}

	public UnitInfoBean getUnitInfoBean() {
		return unitInfoBean;
	}

	public AllUnitInfo.QuestionInfo getQuestionInfo() {
		return questionInfo;
	}
}
