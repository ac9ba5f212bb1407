package com.zalrino.sunnytask.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base list adapter: subclasses only write getView and read myList / context.
 */
public abstract class S_ListItemAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> myList = new ArrayList<T>();

	public S_ListItemAdapter(Context context) {
		this.context = context;
	}

	/** Replaces the rows with a copy of list and redraws. */
	public void setList(List<T> list) {
		myList = new ArrayList<T>();
		if (list != null) {
			myList.addAll(list);
		}
		notifyDataSetChanged();
	}

	/** Appends list (a further page) and redraws. */
	public void addList(List<T> list) {
		if (list != null) {
			myList.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return myList.size();
	}

	@Override
	public Object getItem(int position) {
		return myList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
