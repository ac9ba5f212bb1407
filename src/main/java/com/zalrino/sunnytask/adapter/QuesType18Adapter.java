/*
 * Shows a question's options as lettered text rows whose text colour and background drawable
 * follow each option's selection flag. The constructor finds the longest trimmed option text.
 * getView uses that length with the line count to pick padding and vertical centring. The two
 * detail modes only make rows unclickable.
 */
package com.zalrino.sunnytask.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.king.syslearning.R;
import com.zalrino.sunnytask.bean.Question;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class QuesType18Adapter extends LisSpeakingBaseAdapter {
	private Context context;
	private List<Question.SelectList> selections;
	private int select = -1;
	private boolean isSelect = false;
    private int maxLength=0;
	private LayoutInflater mInflater;
	private BitmapUtils utils;

	private String unitId;
	private String type;
	/**
	 * mSelectList must hold at least one option, since the scan starts from element 0; type must
	 * be non-null because getView calls equals on it.
	 */
	public QuesType18Adapter(Context context,String unitId,List<Question.SelectList> mSelectList,String type) {

		this.context = context;
		selections = mSelectList;
		this.unitId=unitId;
		this.type=type;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	
		utils = new BitmapUtils(context);
		// Longest trimmed option text, e.g. options "yes" and "no" give 3, which keeps the layout
		// tweak below on for single-line rows.
		maxLength=selections.get(0).getSelectItem().trim().length();
		for (int i=0;i<selections.size();i++){
			if(maxLength<selections.get(i).getSelectItem().trim().length())
				maxLength=selections.get(i).getSelectItem().trim().length();
		}
	}

	@Override
	public int getCount() {
		return selections.size();
	}

	@Override
	public Object getItem(int position) {
		return selections.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Only stores the index; nothing here refreshes the list, so the adapter must be notified
	 * elsewhere for rows to redraw.
	 */
	public void setSelect(int select) {
		this.select = select;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hoder;
		if (convertView == null) {
			hoder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_gridview_select_text2,
					null);
			hoder.select = (TextView) convertView
					.findViewById(R.id.textView_select);
			convertView.setTag(hoder);
		} else {
			hoder = (ViewHolder) convertView.getTag();
		}
		// option letter: sort 1 -> 'A'
		hoder.select.setText((char) (selections.get(position).getSort() + 64) + "、"
				+ selections.get(position).getSelectItem().trim());
		// Applied when the option fits on one line and every option is under 15 characters.
		if(hoder.select.getLineCount()<2&&maxLength<15){
			hoder.select.setPadding(10, 0, 0, 0);
			hoder.select.setGravity(Gravity.CENTER_VERTICAL);
		}
		if (type.equals("StuDetails")
				|| type.equals("TeaDetail")) {
			convertView.setClickable(false);
		}
		 // Colour and background change together: a selected option shows orange text on the
		 // select drawable, others grey text on the no drawable.
		 if (selections.get(position).isSelect()) {
		 hoder.select.setTextColor(Color.rgb(255, 148, 49));
		 hoder.select.setBackgroundResource(R.drawable.item_gridview_select_2_select);
		 } else {
		 hoder.select.setTextColor(Color.rgb(92, 92, 92));
		 hoder.select.setBackgroundResource(R.drawable.item_gridview_select_2_no);
		 }
		return convertView;
	}

	private class ViewHolder {
		TextView select;
	}

}
