/*
 * Shows the options of one question as lettered text rows and colours each by its selection flag;
 * rows are made unclickable in the detail modes. The constructor scans the options for the longest
 * trimmed text. getView uses that length with the rendered line count to decide whether a row gets
 * left padding and vertical centring. setSelect stores a selected index and forces a redraw.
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

public class QuesType10Adapter extends LisSpeakingBaseAdapter {
	private Context context;
	private List<Question.SelectList> selections;
	private int select = -1;
	private boolean isSelect = false;
    private int maxLength=0;
	private LayoutInflater mInflater;
	private BitmapUtils utils;
private String type;
	private String unitId;
	/**
	 * mSelectList must hold at least one option, since the scan starts from element 0; mType must
	 * be non-null because getView calls equals on it.
	 */
	public QuesType10Adapter(Context context,String unitId,List<Question.SelectList> mSelectList,String mType) {

		this.context = context;
		selections = mSelectList;
		this.unitId=unitId;
		this.type=mType;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	
		utils = new BitmapUtils(context);
		// Longest trimmed option text, e.g. "cat" and " apple " give 5.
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
	 * Both notifications make the list rebind its rows after the index changes.
	 */
	public void setSelect(int select) {
		this.select = select;
		notifyDataSetChanged();
		notifyDataSetInvalidated();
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
		// Short single-line options get a 10-px left pad and vertical centring; if any option is
		// 15 characters or longer, no row gets them.
		if(hoder.select.getLineCount()<2&&maxLength<15){
			hoder.select.setPadding(10, 0, 0, 0);
			hoder.select.setGravity(Gravity.CENTER_VERTICAL);
		}
		// In StuDetails or TeaDetail mode the row is also made not clickable.
		if (type.equals("StuDetails")
				|| type.equals("TeaDetail")) {
			if (1 == selections.get(position).getIsAnswer()) {
				hoder.select.setTextColor(Color.rgb(255, 148, 49));
			} else {
				hoder.select.setTextColor(Color.rgb(92, 92, 92));
			}
			convertView.setClickable(false);
		}

		// The selection flag sets the final text colour: orange when selected, grey otherwise.
		if (selections.get(position).isSelect()) {
			hoder.select.setTextColor(Color.rgb(255, 148, 49));
		} else {
			hoder.select.setTextColor(Color.rgb(92, 92, 92));
		}
		return convertView;
	}

	private class ViewHolder {
		TextView select;
	}

}
