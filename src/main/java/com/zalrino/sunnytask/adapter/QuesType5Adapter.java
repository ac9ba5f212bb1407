/*
 * Adapter that shows each text option of a question as one cell, labeled with a letter taken from
 * its sort number and colored by its state. The constructor scans the options once for the longest
 * trimmed text, and getView uses that length to decide whether to left-align short labels. In the
 * two detail modes named by type, getView first colors each row by whether it is the answer. A
 * later step then recolors every row by its isSelect flag, so that later step decides what is
 * finally shown.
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

/**
 * 
 * 文本选择项
 */
public class QuesType5Adapter extends LisSpeakingBaseAdapter  {
	private LayoutInflater mInflater;
	private  List<Question.SelectList> selections;  //选项
	private  int select = -1;
	private BitmapUtils utils;
	private boolean isSelect = false;
	private Context context;
	private  String unitId;
	private  String type;   //拓展列  用来判断当前adapter 是来自于   那个详情  StuDetails  表示 学生作业详情   TeaDetail 表示老师布置作业详情

	// 用来判断 是否需要对齐
	private  int  maxLength = 0;
    /**
     * Needs a non-empty option list, because get(0) seeds maxLength; for the options "cat",
     * "apple" and "ox" the scan leaves maxLength at 5.
     */
    public QuesType5Adapter(Context context,String  unitId,List<Question.SelectList> mSelectList,String type) {
    	this.context = context;
        this.selections = mSelectList;
        this.unitId = unitId;
        this.type = type;
        this.mInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	utils = new BitmapUtils(context);

		maxLength  = selections.get(0).getSelectItem().trim().length();
		for(int  i = 0; i<selections.size();i++){
			if(maxLength<selections.get(i).getSelectItem().trim().length()){
				maxLength = selections.get(i).getSelectItem().trim().length();
			}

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
    
    public void setSelect(int select) {
		this.select = select;
	}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder hoder;
        if(null==convertView){
        	hoder = new ViewHolder();
            convertView=mInflater.inflate(R.layout.item_gridview_select_text2,null);
            hoder.select = (TextView) convertView.findViewById(R.id.textView_select);
            convertView.setTag(hoder);
        }else{
        	hoder = (ViewHolder) convertView.getTag();
        }
        // Adding 64 turns a 1-based sort into an ASCII capital: sort 1 gives 65, which is 'A', so
        // the label reads "A、" followed by the trimmed option text.
        hoder.select.setText((char)(selections.get(position).getSort() + 64)+ "、"+ selections.get(position).getSelectItem().trim());
		// Applies 100 pixels of left padding and left alignment only when the label is under two
		// lines and every option is shorter than 15 characters, so that a set of short options
		// lines up.
		if(hoder.select.getLineCount()<2&&maxLength<15){
			hoder.select.setPadding(100, 0, 0, 0);
			hoder.select.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}

		//显示答案   和自己答案
		if(type.equals("StuDetails")||type.equals("TeaDetail")){
			if(1 == selections.get(position).getIsAnswer()){
				hoder.select.setTextColor(Color.rgb(255, 148, 49));  //#FF9431
				hoder.select.setBackgroundResource(R.drawable.item_gridview_select_2_select);
			}else{
				hoder.select.setTextColor(Color.rgb(92, 92, 92));   //#5C5C5C
				hoder.select.setBackgroundResource(R.drawable.item_gridview_select_2_no);
			}
			// Detail rows are made non-clickable here; outside these modes this method does not
			// change clickability.
			convertView.setClickable(false);
		}

		// Runs after the answer block and sets text color and background again, so in detail modes
		// this flag, not isAnswer, decides the final look of each row.
		if (selections.get(position).isSelect()) {
			hoder.select.setTextColor(Color.rgb(255, 148, 49));  //#FF9431
			hoder.select.setBackgroundResource(R.drawable.item_gridview_select_2_select);
		} else {
			hoder.select.setTextColor(Color.rgb(92, 92, 92));   //#5C5C5C
			hoder.select.setBackgroundResource(R.drawable.item_gridview_select_2_no);
		}

        return  convertView;
    }
    
    private class ViewHolder{
    	TextView select;
    }
   
}
