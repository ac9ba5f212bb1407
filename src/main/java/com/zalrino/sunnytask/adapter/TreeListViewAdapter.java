/*
 * Turns a flat list of data objects into a tree of Node objects and shows its expanded part.
 * buildTree reads each object's fields by reflection, links children to parents by matching pId to
 * id, and lists every node depth-first from the roots into mAllNodes. mNodes is the visible subset
 * that getView and clicks index into. A tap on a group flips its expand state and recomputes
 * mNodes, while a tap on any other node goes to the listener. Subclasses draw rows in
 * getConvertView and get a tag made of editionID followed by the node id.
 */
package com.zalrino.sunnytask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zalrino.sunnytask.bean.AllUnitInfo;
import com.zalrino.sunnytask.bean.UnitInfoBean;
import com.zalrino.sunnytask.widgets.Node;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a flat data list (TreeBean-like objects: id, pId, label, UnitInfoBean, QuestionInfo) as
 * an expandable tree. Tapping a group row opens/closes it; tapping a leaf calls the listener.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

	public interface OnTreeNodeClickListener {
		void onClick(Node node, int position);
	}

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected ListView mTree;
	/** Every node, roots first, each followed by its subtree. */
	protected List<Node> mAllNodes = new ArrayList<Node>();
	/** The nodes shown now. */
	protected List<Node> mNodes = new ArrayList<Node>();
	protected String editionID;
	private OnTreeNodeClickListener onTreeNodeClickListener;

	public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel,
			String editionID) throws IllegalArgumentException, IllegalAccessException {
		this.mTree = mTree;
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		buildTree(datas, defaultExpandLevel, editionID);
		// The adapter installs its own item-click handler on the ListView, replacing any handler
		// set before.
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mNodes, the visible list, not mAllNodes.
				Node node = mNodes.get(position);
				if (node.isGroup()) {
					node.setExpand(!node.isExpand());
					// Rebuilt from mAllNodes after the toggle; Node.isVisible decides which nodes
					// appear.
					mNodes = visibleNodes();
					notifyDataSetChanged();
				} else if (onTreeNodeClickListener != null) {
					onTreeNodeClickListener.onClick(node, position);
				}
			}
		});
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}

	/** Replaces the tree with new data. */
	public void setInitData(List<T> datas, int defaultExpandLevel, String editionID)
			throws IllegalArgumentException, IllegalAccessException {
		buildTree(datas, defaultExpandLevel, editionID);
		notifyDataSetChanged();
	}

	/** Empties the tree (nothing to show). */
	public void setDataForNull() {
		// Fresh empty lists, so getCount returns 0 until setInitData builds a tree again.
		mAllNodes = new ArrayList<Node>();
		mNodes = new ArrayList<Node>();
		notifyDataSetChanged();
	}

	private void buildTree(List<T> datas, int defaultExpandLevel, String editionID)
			throws IllegalArgumentException, IllegalAccessException {
		this.editionID = editionID;
		List<Node> nodes = new ArrayList<Node>();
		// datas must not be null. Each object becomes exactly one Node.
		for (T t : datas) {
			nodes.add(toNode(t));
		}
		// Links each node to the first other node whose id equals its pId. A node with a null pId,
		// or a pId matching no node, gets no parent here.
		for (Node n : nodes) {
			if (n.getpId() == null) {
				continue;
			}
			for (Node p : nodes) {
				if (p != n && n.getpId().equals(p.getId())) {
					n.setParent(p);
					p.getChildren().add(n);
					break;
				}
			}
		}
		List<Node> all = new ArrayList<Node>();
		// Only roots start a walk, so a root and its whole subtree are listed before the next
		// root.
		for (Node n : nodes) {
			if (n.isRoot()) {
				addSubtree(all, n, defaultExpandLevel);
			}
		}
		mAllNodes = all;
		mNodes = visibleNodes();
	}

	private void addSubtree(List<Node> all, Node n, int defaultExpandLevel) {
		// A node starts expanded when its level is below defaultExpandLevel, e.g. with 1 a level-0
		// node opens and a level-1 node stays closed.
		n.setExpand(n.getLevel() < defaultExpandLevel);
		all.add(n);
		for (Node child : n.getChildren()) {
			addSubtree(all, child, defaultExpandLevel);
		}
	}

	private List<Node> visibleNodes() {
		List<Node> list = new ArrayList<Node>();
		for (Node n : mAllNodes) {
			if (n.isVisible()) {
				list.add(n);
			}
		}
		return list;
	}

	/** Reads id, pId, label and the attached unit/question beans from a data object's fields. */
	private Node toNode(T t) throws IllegalArgumentException, IllegalAccessException {
		String id = null;
		String pId = null;
		String label = null;
		UnitInfoBean unit = null;
		AllUnitInfo.QuestionInfo question = null;
		// Only fields declared on the object's own class are read, not inherited ones. The unit
		// and question beans are matched by type; id, pId and label are matched by name and must
		// be Strings, or the cast throws ClassCastException.
		for (Field f : t.getClass().getDeclaredFields()) {
			f.setAccessible(true);
			Object v = f.get(t);
			if (f.getType() == UnitInfoBean.class) {
				unit = (UnitInfoBean) v;
			} else if (f.getType() == AllUnitInfo.QuestionInfo.class) {
				question = (AllUnitInfo.QuestionInfo) v;
			} else if ("id".equals(f.getName())) {
				id = (String) v;
			} else if ("pId".equals(f.getName())) {
				pId = (String) v;
			} else if ("label".equals(f.getName())) {
				label = (String) v;
			}
		}
		return new Node(id, pId, label, unit, question);
	}

	@Override
	public int getCount() {
		return mNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Node node = mNodes.get(position);
		// The tag is editionID followed by the node id, e.g. "E1" and "u5" give "E1u5".
		return getConvertView(node, position, convertView, parent, editionID + node.getId());
	}

	public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent,
			String tag);
}
