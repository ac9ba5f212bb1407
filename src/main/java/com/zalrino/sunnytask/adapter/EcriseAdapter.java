/*
 * Renders a two-level tree list of units (level 0) and their questions (level 1) on top of
 * TreeListViewAdapter, and relays question-selection events to the Handler passed in by the
 * caller. The constructor hands the tree, data and expand level to the base class, then builds an
 * internal Handler. Each case of that Handler updates a QuestionInfo, forwards a message to the
 * caller's Handler and redraws through updateList. getConvertView builds each row, reusing views
 * through ViewHolder tags and recording inflated rows and unit nodes in two maps.
 */
package com.zalrino.sunnytask.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.king.syslearning.R;
import com.zalrino.sunnytask.activity.S_TaskDetailActivity;
import com.zalrino.sunnytask.bean.AllUnitInfo;
import com.zalrino.sunnytask.widgets.Node;

import java.util.HashMap;
import java.util.List;

public class EcriseAdapter<T> extends TreeListViewAdapter<T> {
	private Context context;
	private Handler mHandler;
	private String bookNameString;
	private ListView tree;
    private Handler handler;
	/**
	 * Rows keyed by the tag string given to getConvertView; an entry is added only when a row is
	 * inflated, so a reused row stays under the key it was first inflated for.
	 */
	HashMap<String, View> hashMap=new HashMap<String, View>();
	//<单元ID,单元Node>
	HashMap<String, Node> hashMap2=new HashMap<String, Node>();
	/**
	 * bookname must be non-null because getConvertView calls equals on it for unit rows; h
	 * receives the forwarded selection messages. createHandler runs last, so the internal Handler
	 * exists once construction ends.
	 */
	public EcriseAdapter(String bookname,ListView tree, Context context, List<T> datas, int defaultExpandLevel,Handler h,String editionID) throws IllegalArgumentException, IllegalAccessException {
		super(tree, context, datas, defaultExpandLevel,editionID);
		this.context=context;
		this.handler=h;
		this.bookNameString=bookname;
		createHandler();
	}
	/**
	 * Holds the child views of one inflated list_item and is stored as the row's tag, so reused
	 * rows skip findViewById.
	 */
	private class ViewHolder{
		TextView tilename;
		TextView numText;
		ImageView expandIco;
		ImageView icoSeclect;
		TextView questionName;
		RelativeLayout itemLayout;
		TextView questionTimes;
	}
	/**
	 * Each case expects msg.obj to be an AllUnitInfo.QuestionInfo; the case values are matched as
	 * they stand.
	 */
	private void createHandler(){

		mHandler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what)
				{

					//点击题目时改刷新已选题目数量和题标题的样式
					case 17895712:
						AllUnitInfo.QuestionInfo questionInfo=(AllUnitInfo.QuestionInfo)msg.obj;
						// arg2 carries the value stored as the question's times before the
						// question is marked selected.
						questionInfo.setQuesTimes(msg.arg2);
						questionInfo.setSelect(true);

						// Forwarded to the caller's handler with the same code case 17895719 uses
						// for a selected question, then the list redraws so the new state shows.
						Message msg2=new Message();
						msg2.what=17895718;
						msg2.obj=questionInfo;
						handler.sendMessage(msg2);
						updateList();
						break;
						//点题目的选择按钮，改题目的样式，修改题目选择状态
					case 17895719:
						AllUnitInfo.QuestionInfo qui=(AllUnitInfo.QuestionInfo)msg.obj;
						Message message=new Message();
						// The outgoing code follows the current flag without changing it: selected
						// questions go out as 17895718, others as 17895720, the same code case
						// 17895720 sends after deselecting.
						if(qui.isSelect())
						{
							message.what=17895718;
						}else
						{
							message.what=17895720;
						}
						message.obj=qui;
						handler.sendMessage(message);
						updateList();
						break;
						//点击已选题目列表的题目删除按钮，改题目的样式，修改题目选择状态
					case 17895720:
						AllUnitInfo.QuestionInfo qui2=(AllUnitInfo.QuestionInfo)msg.obj;
						// Clearing the flag first means both the redraw from updateList and the
						// caller's handler see the question as deselected.
						qui2.setSelect(false);
						Message message2=new Message();
						message2.what=17895720;
						message2.obj=qui2;
						handler.sendMessage(message2);
						updateList();

						break;

				}
			}
			
		};
	}
	/**
	 * notifyDataSetChanged asks the list to rebind its rows; notifyDataSetInvalidated reports the
	 * data as no longer valid to the same observers.
	 */
	public void updateList(){
		
		 this.notifyDataSetChanged();
		 this.notifyDataSetInvalidated();
	}

	@Override
	public View getConvertView(Node node, int position, View convertView, ViewGroup parent,String converViewTag) {
		ViewHolder viewHolder;
			// A new row is inflated only when the list offers none to reuse; the holder is
			// attached as its tag so later binds reach the child views directly.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item, parent, false);
				viewHolder =new ViewHolder();
				viewHolder.expandIco = (ImageView) convertView.findViewById(R.id.id_item_icon);
				viewHolder.tilename=(TextView) convertView.findViewById(R.id.title_name);
				viewHolder.numText=(TextView)convertView.findViewById(R.id.num_selected);
				viewHolder.icoSeclect=(ImageView)convertView.findViewById(R.id.ico_seclect);
				viewHolder.questionName=(TextView)convertView.findViewById(R.id.question_name);
				viewHolder.questionTimes=(TextView)convertView.findViewById(R.id.question_times);
				viewHolder.itemLayout=(RelativeLayout)convertView.findViewById(R.id.item);
				convertView.setTag(viewHolder);
				hashMap.put(converViewTag, convertView);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			// The position is stored on the times view on every bind, so a reused row carries its
			// current position rather than the one it was inflated for.
			viewHolder.questionTimes.setTag(position);
				// Level-2 nodes skip all styling below; other levels get the expand icon, and only
				// levels 1 and 0 are styled further.
				if (node.getLevel()!=2) {
					viewHolder.expandIco.setVisibility(View.VISIBLE);
					viewHolder.expandIco.setImageResource(node.getIcon());
					// For a question row the later calls decide the end state: the selection icon
					// and question title are visible, while the unit title, count and times views
					// are hidden.
					if (node.getLevel()==1) {
						viewHolder.itemLayout.setBackgroundResource(R.color.white);
					viewHolder.icoSeclect.setVisibility(View.INVISIBLE);
					viewHolder.questionName.setVisibility(View.INVISIBLE);
					viewHolder.questionTimes.setVisibility(View.INVISIBLE);
					viewHolder.tilename.setVisibility(View.VISIBLE);
					viewHolder.tilename.setTextColor(Color.GRAY);
					viewHolder.tilename.setText(node.getName());
					viewHolder.numText.setVisibility(View.INVISIBLE);
					viewHolder.itemLayout.setBackgroundResource(R.color.white);
					viewHolder.icoSeclect.setVisibility(View.VISIBLE);
					viewHolder.numText.setVisibility(View.INVISIBLE);
					viewHolder.questionName.setVisibility(View.VISIBLE);
					viewHolder.tilename.setVisibility(View.INVISIBLE);
					viewHolder.questionName.setText(node.getName());
					// The question's own title replaces the node name set one line above.
					viewHolder.questionName.setText(node.getQuestionInfo().getQuestionTitle());
					/**
					 * 为题目添加OnClickListener
					 */
					setOnTreeNodeClickListener(new OnTreeNodeClickListener() {
						
						@Override
						public void onClick(Node node, int position) {
							// The listener reads the node passed to onClick, not the node being
							// bound, so the detail screen gets the clicked question's id with the
							// request type GetQuestionInfo.
							Intent intent=new Intent(mContext,S_TaskDetailActivity.class);
							intent.putExtra("id", node.getQuestionInfo().getQuestionID());
							intent.putExtra("type", "GetQuestionInfo");
							Log.i("id", node.getQuestionInfo().getQuestionID());
							context.startActivity(intent);

						}
					});
					}else if(node.getLevel()==0){
						hashMap2.put(node.getUnitInfoBean().getUnitId(), node);
						// The background colour depends on the book name; a name matching neither
						// string leaves the reused row's background as it was.
						if(bookNameString.equals("活动手册"))
					viewHolder.itemLayout.setBackgroundResource(R.color.s_green_94d125);
					else if(bookNameString.equals("评价手册"))
					viewHolder.itemLayout.setBackgroundResource(R.color.s_yellow_94d125);
					viewHolder.icoSeclect.setVisibility(View.INVISIBLE);
					viewHolder.questionName.setVisibility(View.INVISIBLE);
					viewHolder.questionTimes.setVisibility(View.INVISIBLE);
          viewHolder.tilename.setVisibility(View.VISIBLE);
          viewHolder.tilename.setTextColor(Color.WHITE);
	      viewHolder.tilename.setText(node.getUnitInfoBean().getUnitName());
          // The count badge shows only when questions are selected, e.g. 3 selected gives 已选3题;
          // with 0 it is hidden.
          if (node.getUnitInfoBean().getNumSelected()==0){
          	viewHolder.numText.setVisibility(View.INVISIBLE);
          }else {
          viewHolder.numText.setVisibility(View.VISIBLE);
          viewHolder.numText.setText("已选"+node.getUnitInfoBean().getNumSelected()+"题");
          }
					}
				}
		return convertView;
	}

}
