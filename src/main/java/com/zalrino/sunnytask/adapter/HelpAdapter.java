/*
 * Lists help questions as text rows and opens S_AnswerActivity for the tapped row, passing its
 * index as the "item" extra. getView binds each string from the constructor's list and installs a
 * click listener that shares one timestamp field with every other row.
 */
package com.zalrino.sunnytask.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.king.syslearning.R;
import com.zalrino.sunnytask.activity.S_AnswerActivity;

import java.util.ArrayList;
import java.util.List;

public class HelpAdapter extends BaseAdapter
{
	private Context mcontext;
	private LayoutInflater inflater;
	private GridHolder holder;
	/**
	 * Time of the last accepted click. Every row's listener shares it, so a click on any row
	 * blocks clicks on all rows for 1.5 s.
	 */
	long exitTime = 0; 
	private List<String> mhelp_list = new ArrayList<String>();

	public HelpAdapter(Context context, List<String> help_list){
		mcontext = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The caller's list itself is stored, not a copy; getCount and getView read it on each
		// call.
		mhelp_list = help_list;
	}

	@Override
	public int getCount() {
		return mhelp_list.size();
	}

	@Override
	public Object getItem(int position) {
		return mhelp_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are inflated without a parent and reused through the GridHolder tag.
		if(convertView == null ){
			convertView = inflater.inflate(R.layout.s_item_help, null);
			holder = new GridHolder();
			holder.ask_tv = (TextView) convertView.findViewById(R.id.ask_tv);
			convertView.setTag(holder);
		}else{
			holder = (GridHolder) convertView.getTag();
		}
		holder.ask_tv.setText(mhelp_list.get(position));
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ignore clicks within 1.5 s of the previous one
				if ((System.currentTimeMillis() - exitTime) > 1500) { 
					exitTime = System.currentTimeMillis();
					Intent intent= new Intent(mcontext,S_AnswerActivity.class);
					// NEW_TASK lets startActivity work when mcontext is not an Activity context.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// position is final, so the listener captures the row index at bind time; a
					// reused row gets a new listener with its new index.
					intent.putExtra("item", position);
					mcontext.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	private class GridHolder {
		TextView ask_tv;
	}

}
