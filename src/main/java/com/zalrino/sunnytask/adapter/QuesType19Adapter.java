/*
 * Shows true/false options as image rows, choosing a frame and a tick or cross drawable from each
 * option's text and selection flag. The constructor stores the options and mode and measures the
 * longest option text. In getView, rows in StuDetails or TeaDetail mode are made unclickable
 * before the images are set.
 */
package com.zalrino.sunnytask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.king.syslearning.R;
import com.zalrino.sunnytask.bean.Question;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class QuesType19Adapter extends LisSpeakingBaseAdapter {
	private Context context;
	private List<Question.SelectList> selections;
	private int select = -1;
	private boolean isSelect = true;
    private int maxLength=0;
	private LayoutInflater mInflater;
	private BitmapUtils utils;
	private String type;
	private String unitId;
	/**
	 * mSelectList must hold at least one option, since the length scan starts from element 0;
	 * mType must be non-null because getView calls equals on it.
	 */
	public QuesType19Adapter(Context context,String unitId,List<Question.SelectList> mSelectList, String mType) {

		this.context = context;
		selections = mSelectList;
		this.unitId=unitId;
		this.type=mType;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	
		utils = new BitmapUtils(context);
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
	 * Only stores the index; the list is not refreshed here.
	 */
	public void setSelect(int select) {
		this.select = select;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder holder;
		if (convertView == null) {
			// Inflating with the parent and false applies the grid's layout params without
			// attaching the view.
			convertView=mInflater.inflate(R.layout.item_homework_type19_gridview_item,parent,false);
			holder=new GridHolder();
			holder.seletImg=(ImageView)convertView.findViewById(R.id.jude_item);
			holder.seletlog=(ImageView)convertView.findViewById(R.id.jude_log);
			convertView.setTag(holder);
		}else {
			holder=(GridHolder)convertView.getTag();
		} if (type.equals("StuDetails")
				|| type.equals("TeaDetail")) {
			convertView.setClickable(false);
		}
		// The text is compared exactly and case-sensitively: only "TRUE" and "FALSE" change the
		// images, and any other value leaves the reused row's images as they were.
		if(selections.get(position).getSelectItem().equals("TRUE")){
			// Selected options get the select frame with the filled mark, unselected ones the
			// unselect pair.
			if(selections.get(position).isSelect()){
                holder.seletImg.setBackgroundResource(R.drawable.bg_question_select);
				holder.seletlog.setBackgroundResource(R.drawable.true_select);
			}else{
                holder.seletImg.setBackgroundResource(R.drawable.quesion_unselect);
				holder.seletlog.setBackgroundResource(R.drawable.true_unselect);
			}

		}else if(selections.get(position).getSelectItem().equals("FALSE")){
			if(selections.get(position).isSelect()){
                holder.seletImg.setBackgroundResource(R.drawable.bg_question_select);
				holder.seletlog.setBackgroundResource(R.drawable.error_select);
			}else{
                holder.seletImg.setBackgroundResource(R.drawable.quesion_unselect);
				holder.seletlog.setBackgroundResource(R.drawable.error_unselect);
			}

		}
		return convertView;
	}

	/**
	 * Holds one row's frame image (seletImg) and its true/false mark (seletlog).
	 */
	class GridHolder{
       ImageView seletlog;
		ImageView seletImg;
	}

}
