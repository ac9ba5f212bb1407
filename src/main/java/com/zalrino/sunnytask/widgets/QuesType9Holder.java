/*
 * Shows a matching or ordering question: a list of item rows and a grid of answer slots, with one
 * slot per item. The constructor builds the views, and createGridview works out the expected slot
 * contents and, depending on the mode string in type, either restores earlier answers or shows the
 * marked result. Tapping a slot focuses it; tapping an item writes that item's sort number into
 * the focused slot and moves focus to the next slot. Filled answers are then posted to the server,
 * either per tap or once all slots are full. The inputList and realAnswer fields are shared by
 * these steps.
 */
package com.zalrino.sunnytask.widgets;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.king.percent.support.PercentRelativeLayout;
import com.king.syslearning.R;
import com.zalrino.sunnytask.activity.S_TaskDetailActivity;
import com.zalrino.sunnytask.adapter.S_ListItemAdapter;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.bean.QuestionTypes;
import com.zalrino.sunnytask.bean.S_M9_InputBean;
import com.zalrino.sunnytask.callback.S_NetworkCallBack;
import com.zalrino.sunnytask.config.Config;
import com.zalrino.sunnytask.myview.FrameView;
import com.zalrino.sunnytask.utils.DateDiff;
import com.zalrino.sunnytask.utils.MediaPlayerUtil;
import com.zalrino.sunnytask.utils.S_MyHttpUtils;
import com.zalrino.sunnytask.utils.S_MyLog;
import com.zalrino.sunnytask.utils.S_StringUtils;
import com.zalrino.sunnytask.utils.S_XUtilsNetwork;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class QuesType9Holder extends QuesBaseHolder implements OnClickListener,
		OnViewPagerListioner {

	private LayoutInflater inflater;
	private Question question;
	private int position,questionCout;
	private Context context;
	private TextView title;// 题干
	private ImageView voiceBtn;
	private String type;
	/**
	 * Cleared while a finished reDone/Exercise attempt is being submitted, so item taps are
	 * ignored; it is set back to true only if that request fails.
	 */
	private boolean canDo = true;
	/**
	 * Built once by createGridview: character k is the 1-based index of the item expected in slot
	 * k.
	 */
	private String realAnswer = "";
	/**
	 * StuAnswer, IsRight and questionId are filled by updateAdapter just before submitAnswer reads
	 * them.
	 */
	private String StuAnswer ="";
	private int IsRight;
	private String questionId;
	private ListView listView;
	private ContentAdapter contentAdapter;
	private InputAdapter inputAdapter;
	private GridView m9_gv_input;
	private List<Question> myList = new ArrayList<Question>();
	private PercentRelativeLayout relativeLayout_result;
	private ImageView item_homework_score_type4_succeed;
	private TextView item_homework_score_type4_score_text;
	/**
	 * Slot models for the grid; type "1" marks the single focused slot and "0" the others, and
	 * name holds the digit the user placed.
	 */
	private List<S_M9_InputBean> inputList = null;
	
	/**
	 * Registers itself with S_TaskDetailActivity for page and stay events, and stores position as
	 * 1-based for display. The answer timer starts only after initView has built the views and
	 * slots.
	 */
	public QuesType9Holder(Context context, Question question, int position,
			int questionCout,String type,List<Question> myList) {
		S_TaskDetailActivity.setmViewPagerListioner(this);
		setType(QuestionTypes.M9.toString());
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContext(context);
		this.context = context;
		this.question = question;
		this.position = position + 1;
		this.questionCout = questionCout;
		this.type = type;
		this.myList = myList;
		initView();
		DateDiff.setStartTime();
	}
	
	/**
	 * Inflates the layout, binds both adapters and wires the audio button. The item rows are
	 * un-highlighted before binding, and the slots are built last because createGridview needs the
	 * item list and the result views to exist.
	 */
	private void initView(){
		View mView = inflater.inflate(R.layout.s_item_holder9, null);
		setContainer(mView);
		title = (TextView) getContainer().findViewById(R.id.description_view);
		voiceBtn = (ImageView) getContainer().findViewById(
				R.id.imageButton_voice);
		voiceBtn.setOnClickListener(this);
		voiceBtn.setVisibility(View.VISIBLE);
		relativeLayout_result = (PercentRelativeLayout)getContainer().findViewById(R.id.relativeLayout_result);
		item_homework_score_type4_succeed = (ImageView)getContainer().findViewById(R.id.item_homework_score_type4_succeed);
		item_homework_score_type4_score_text = (TextView)getContainer().findViewById(R.id.item_homework_score_type4_score_text);
		for (int i = 0; i < myList.size(); i++) {
			myList.get(i).setType("0");
		}
		// For position 3 of 10 this reads "3、Title(3/10)".
		title.setText(position + "、" + question.getQuestionTitle() + "("+ position + "/" + questionCout + ")");// 设置题干
		listView = (ListView) getContainer().findViewById(R.id.m9_lv);
		m9_gv_input = (GridView) getContainer().findViewById(R.id.m9_gv_input);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);//去除波纹
		contentAdapter = new ContentAdapter(context);
		listView.setAdapter(contentAdapter);
		contentAdapter.setList(myList);
		
		inputAdapter = new InputAdapter(context);
		m9_gv_input.setAdapter(inputAdapter);
		
		// This listener replaces the one set on the same button earlier in this method. Playback
		// only starts when the question has an audio URL.
		voiceBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!S_StringUtils.isEmpty(question.getMp3Url())) {
					FrameView.getInstance(voiceBtn, getContext());
					MediaPlayerUtil.playFromIntenet(getContext(),question.getMp3Url());
					MediaPlayerUtil.getInstance().setOnPreparedListener(new OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									// If the holder is in its stay state by the time the media is
									// prepared, the player is stopped instead of started.
									if (!isStay()) {
										FrameView.start();
										mp.start();
									} else {
										mp.stop();
									}
								}
							});
					MediaPlayerUtil.getInstance().setOnErrorListener(new OnErrorListener() {
								@Override
								public boolean onError(MediaPlayer mp,int what, int extra) {
									mp.stop();
									FrameView.stop();
									voiceBtn.setBackgroundResource(R.drawable.voice_img3);
									Toast_Util.ToastString(getContext(),"播放音频URL出错");
									// Clears itself after the first error so that later errors do
									// not show the toast again.
									MediaPlayerUtil.getInstance().setOnErrorListener(null);
									return false;
								}
							});
					
					MediaPlayerUtil.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									FrameView.stop();
									voiceBtn.setBackgroundResource(R.drawable.voice_img3);
								}
							});
				}

			}
		});
		
		createGridview();
		
	}
	
	/**
	 * Creates one empty slot per item. It derives realAnswer from the items' blank answers and
	 * copies one character of it into each slot. Then it branches on type: StuDoWork restores
	 * saved answers, reDone and Exercise start empty, and the detail modes fill the slots and show
	 * the marked result.
	 */
	private void createGridview(){
		inputList = new ArrayList<S_M9_InputBean>();
		for (int j = 0; j < myList.size(); j++) {
			S_M9_InputBean inputBean = new S_M9_InputBean();
			inputBean.setName("");
			inputBean.setRealAnswer("");
			// In the detail modes no slot is focused, so nothing can be filled. In every other
			// mode the first slot starts focused.
			if ("StuDetails".equals(type) || "TeaDetail".equals(type) || "hightWrongLook".endsWith(type)) {
				inputBean.setType("0");
			}else {
				if (j == 0) {
					inputBean.setType("1");
				}else {
					inputBean.setType("0");
				}
			}
			
			inputList.add(inputBean);
		}
		
		//求出正确答案
				List<Test> tempList = new ArrayList<Test>(); 
				// Each blank answer adds one pair of (answer as int, item index + 1). Parsing
				// fails with NumberFormatException if an answer is not an integer.
				for (int j = 0; j < myList.size(); j++) {
					for (int j2 = 0; j2 < myList.get(j).getBlankAnswer().size(); j2++) {
						Test as = new Test();
						as.setAnswer(Integer.parseInt(myList.get(j).getBlankAnswer().get(j2).getAnswer()));
						as.setPosition((j+1));
						tempList.add(as);
					}
				}
				// Sorts by answer ascending. On a tie it compares the positions as strings.
				// Example: item 1 answers 2, item 2 answers 3 and item 3 answers 1. The pairs
				// (2,1), (3,2), (1,3) sort to (1,3), (2,1), (3,2), which gives realAnswer "312".
				Collections.sort(tempList, new Comparator<Test>() {

					@Override
					public int compare(Test o1, Test o2) {
						int i = o1.getAnswer()- o2.getAnswer();
						if (i==0) {
							i = (o1.getPosition()+"").compareTo(o2.getPosition()+"");
						}
						return i;
					}
				});
				for (Test test : tempList) {
					realAnswer = realAnswer + test.getPosition();
				}
				S_MyLog.i("排序后realAnswer======="+realAnswer);
			
		//将正确答案添加进输入答案容器
		for (int j = 0; j < inputList.size(); j++) {
			// Reads one character per slot, so realAnswer must have at least as many characters as
			// there are slots. With "312", slot 0 expects "3", slot 1 "1" and slot 2 "2".
			inputList.get(j).setRealAnswer(realAnswer.charAt(j)+"");
		}
		if ("StuDoWork".equals(type)) {
			relativeLayout_result.setVisibility(View.GONE);
			for (int j = 0; j < inputList.size(); j++) {
				// An item's blank answer, minus one, gives the slot index. The student's saved
				// answer for that item is written back into that slot.
				if (myList.get(j).getStuAnswer() != null) {
					if (myList.get(j).getStuAnswer().getIsRight() == 1) {
						for (int j2 = 0; j2 < myList.get(j).getBlankAnswer().size(); j2++) {
							inputList.get(Integer.parseInt(myList.get(j).getBlankAnswer().get(j2).getAnswer())-1).setName(myList.get(j).getStuAnswer().getAnswer());
						}
					}else {
						for (int j2 = 0; j2 < myList.get(j).getBlankAnswer().size(); j2++) {
							inputList.get(Integer.parseInt(myList.get(j).getBlankAnswer().get(j2).getAnswer())-1).setName(myList.get(j).getStuAnswer().getAnswer());
						}
					}
				}
				
			}
			inputAdapter.setList(inputList);
		}
		
		if ("reDone".equals(type) || "Exercise".equals(type)) {
			relativeLayout_result.setVisibility(View.GONE);
			inputAdapter.setList(inputList);
		}
		
		if ("StuDetails".equals(type) || "TeaDetail".equals(type)) {
			// In detail views each answered item writes its own 1-based index into the slot named
			// by its blank answer, so a full set of answers rebuilds the expected string.
			for (int j = 0; j < inputList.size(); j++) {
				if (myList.get(j).getStuAnswer() != null) {
					if (myList.get(j).getStuAnswer().getIsRight() == 1) {
						for (int j2 = 0; j2 < myList.get(j).getBlankAnswer().size(); j2++) {
							inputList.get(Integer.parseInt(myList.get(j).getBlankAnswer().get(j2).getAnswer())-1).setName((j+1)+"");
						}
					}else {
						for (int j2 = 0; j2 < myList.get(j).getBlankAnswer().size(); j2++) {
							inputList.get(Integer.parseInt(myList.get(j).getBlankAnswer().get(j2).getAnswer())-1).setName((j+1)+"");
						}
					}
				}
				
			}
			
			if (question.getStuAnswer() != null) {
				String stuAnswers = "";
				for (int j = 0; j < inputList.size(); j++) {
					stuAnswers = stuAnswers + inputList.get(j).getName();
				}
				// Compares the joined slot names with realAnswer as whole strings. Any empty slot
				// makes them differ.
				boolean isRight = realAnswer.equals(stuAnswers) ? true : false;
				
				if (!isRight) {
					// Copies realAnswer character by character into a new string with the same
					// content.
					String realAnswers = "";
					for (int i2 = 0; i2 < realAnswer.length(); i2++) {
						realAnswers =realAnswers + realAnswer.charAt(i2);
					}
					
					StringBuffer sb = new StringBuffer();
					sb.append("<font color=#DD6147>正确答案: </font>");
					for (int j = 0; j < inputList.size(); j++) {
						// Each expected digit is shown in green when the slot holds it and in red
						// otherwise. For example, expected "312" with slots "3","2","1" shows 3 in
						// green and 1 and 2 in red.
						if (!inputList.get(j).getName().equals(realAnswers.charAt(j)+"")) {
							sb.append("<font color=#DD6147>"+realAnswers.charAt(j)+" </font>");
						}else {
							sb.append("<font color=#64A935>"+realAnswers.charAt(j)+" </font>");
						}
					}
					item_homework_score_type4_score_text.setText(Html.fromHtml(sb.toString()));
					item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_cry);
				}else {
					item_homework_score_type4_score_text.setText("恭喜你,答对了~");
					item_homework_score_type4_score_text.setTextColor(context.getResources().getColor(R.color.s_green_64a935));
					item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_smile);
				}
			}else {
				String realAnswers = "";
				for (int i2 = 0; i2 < realAnswer.length(); i2++) {
					realAnswers =realAnswers + realAnswer.charAt(i2);
				}
				
				StringBuffer sb = new StringBuffer();
				sb.append("<font color=#DD6147>正确答案: </font>");
				for (int j = 0; j < inputList.size(); j++) {
					if (!inputList.get(j).getName().equals(realAnswers.charAt(j)+"")) {
						sb.append("<font color=#DD6147>"+realAnswers.charAt(j)+" </font>");
					}else {
						sb.append("<font color=#64A935>"+realAnswers.charAt(j)+" </font>");
					}
				}
				item_homework_score_type4_score_text.setText(Html.fromHtml(sb.toString()));
				item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_cry);
			}
			
			relativeLayout_result.setVisibility(View.VISIBLE);
			inputAdapter.setList(inputList);
		}
	
	
	}
	
	/**
	 * Called on page change: stops audio through setRecordButtonState and stops the button
	 * animation.
	 */
	@Override
	public void onPageChange() {
		setRecordButtonState();
		FrameView.stop();
	}

	/**
	 * Returns question.isDone(), which submitAnswer sets only after a save in which every slot was
	 * filled.
	 */
	@Override
	public boolean onResult() {
		if (question.isDone()) {
			return true;
		} else {
			return false;
		}
	}
	
	public void setRecordButtonState() {
		MediaPlayerUtil.stop();
	}

	@Override
	public void onClick(View v) {
		
	}
	
	
	/**
	 * Pairs an item's blank-answer value with the item's 1-based index, so sorting by value gives
	 * the expected order of items.
	 */
	class Test
	{
		      private int answer; 
		      private int position; 
		      
		      public int getAnswer()
		      {
		         return answer;
		      }
		      public void setAnswer(int answer)
		      {
		         this.answer = answer;
		       }
		      public int getPosition()
		      {
		         return position;
		      }
		      public void setPosition(int position)
		      {
		         this.position = position;
		       }
		  }
	
	/**
	 * Draws the item rows. Rows whose Question type is "0" are plain, and any other value is drawn
	 * highlighted.
	 */
	class ContentAdapter extends S_ListItemAdapter<Question> {
		public ContentAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(final int  position, View convertView, ViewGroup parent) {
			final Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(context, R.layout.s_m9_content_item, null);
				holder.m9_tv_sort = (TextView)convertView.findViewById(R.id.m9_tv_sort);
				holder.m9_tv_content = (TextView)convertView.findViewById(R.id.m9_tv_content);
				holder.m9_ll = (LinearLayout)convertView.findViewById(R.id.m9_ll);
				holder.m9_sort_ll = (LinearLayout)convertView.findViewById(R.id.m9_sort_ll);
				convertView.setTag(holder);
			}else {
				holder = (Holder)convertView.getTag();
			}
			
			// Inside this adapter myList resolves to the list inherited from S_ListItemAdapter,
			// which is given the holder's item list through setList.
			final Question bean = myList.get(position);
			holder.m9_tv_content.setText(bean.getQuestionContent());
			holder.m9_tv_sort.setText(bean.getSort()+"");
			if ("0".equals(bean.getType())) {
				holder.m9_sort_ll.setBackgroundResource(R.drawable.s_m9_sort_bg);
				holder.m9_tv_sort.setTextColor(context.getResources().getColor(R.color.s_gray_5c));
				holder.m9_tv_content.setTextColor(context.getResources().getColor(R.color.s_gray_5c));
			}else {
				holder.m9_sort_ll.setBackgroundResource(R.drawable.s_m9_sort_press_bg);
				holder.m9_tv_sort.setTextColor(context.getResources().getColor(R.color.s_white));
				holder.m9_tv_content.setTextColor(context.getResources().getColor(R.color.s_orange_ff9431));
			}
			
			holder.m9_ll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps are ignored in detail views, while a finished attempt is submitting,
					// and whenever DateDiff.getMinutes() is zero or less.
					if (!"StuDetails".equals(type) && !"TeaDetail".equals(type)) {
						if (canDo) {
							if ((DateDiff.getMinutes()) <= 0) {
							}else {
								updateAdapter(position,bean.getSort());
							}
						}else {
							
						}
					}
					
				}
			});
			
			return convertView;
		}
		
		private class Holder {
			private TextView m9_tv_sort;
			private TextView m9_tv_content;
			private LinearLayout m9_sort_ll;
			private LinearLayout m9_ll;
		}
	}

	/**
	 * Highlights the tapped item and writes its sort number into the focused slot. Focus then
	 * moves one slot forward, wrapping from the last slot to the first. Afterwards it saves the
	 * answer (StuDoWork) or, once all slots are filled, grades and submits the whole attempt
	 * (reDone/Exercise).
	 */
	private void updateAdapter(int position,int sort) {
		for (int i = 0; i < myList.size(); i++) {
			if (i == position) {
				myList.get(i).setType("1");
			}else {
				myList.get(i).setType("0");
			}
		}
		contentAdapter.setList(myList);
		String answers = "";
		// If no slot is focused, the loop breaks nowhere and nothing is written. position2 then
		// stays 0 and answers stays "".
		int position2 = 0;
		for (int j = 0; j < inputList.size(); j++) {
			if ("1".equals(inputList.get(j).getType())) {
				inputList.get(j).setName(sort + "");
				position2 = j+1;
				answers = inputList.get(j).getRealAnswer();
				inputList.get(j).setType("0");
				if ((j+1) == inputList.size()) {
					inputList.get(0).setType("1");
				}else {
					inputList.get(j+1).setType("1");
				}
				break;
			}
		}
		
		//根据输入框位置position2得到ID
		for (int j = 0; j < myList.size(); j++) {
			for (int j2 = 0; j2 < myList.get(j).getBlankAnswer().size(); j2++) {
				if ((position2 + "").equals(myList.get(j).getBlankAnswer().get(j2).getAnswer())) {
					questionId = myList.get(j).getQuestionID();
				}
			}
		}
		if ("StuDoWork".equals(type)) {
			// The slot counts as correct when the tapped sort number equals the slot's expected
			// character. For example, tapping sort 3 into a slot that expects "3" gives IsRight 1.
			if (answers.equals(sort+"")) {
				IsRight = 1;
				StuAnswer = answers;
			}else {
				IsRight = 0;
				StuAnswer = sort+"";
			}
			submitAnswer(position);
			inputAdapter.setList(inputList);
		}
		
		if ("reDone".equals(type)|| "Exercise".equals(type)) {
			inputAdapter.setList(inputList);
			
			// 所有输入框都已填写才算完成
			boolean result = false;
			// result ends true only if every slot has a name. It stays false when there are no
			// slots or when any slot is empty.
			for (int i = 0; i < inputList.size(); i++) {
				if (S_StringUtils.isEmpty(inputList.get(i).getName())) {
					result = false;
					break;
				}else {
					result = true;
				}
			}
			
			if (result) {
				relativeLayout_result.setVisibility(View.VISIBLE);
				String stuAnswer = "";
				for (int i = 0; i < inputList.size(); i++) {
					stuAnswer = stuAnswer + inputList.get(i).getName();
				}
				
				// Joining the slots' stored expected characters rebuilds the expected order, so
				// the comparison is against realAnswer.
				String rightAnswer = "";
				for (int i = 0; i < inputList.size(); i++) {
					rightAnswer = rightAnswer + inputList.get(i).getRealAnswer();
				}
				
				// Blocks further item taps while the attempt is submitted. submitReDone's failure
				// callback re-enables them.
				canDo = false;
				if (rightAnswer.equals(stuAnswer)) {
					submitReDone("1");
				}else {
					submitReDone("0");
				}
				
			}
			
			
		}
		
		if ("StuDetails".equals(type)|| "TeaDetail".equals(type)) {
			
		}
		
		
	}
	
	/**
	 * Draws the answer slots. The focused slot (type "1") gets an orange stroke and the others
	 * (type "0") a blue one.
	 */
	class InputAdapter extends S_ListItemAdapter<S_M9_InputBean> {
		public InputAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(final int  position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(context, R.layout.s_m9_input_item, null);
				holder.m9_input_tv = (TextView)convertView.findViewById(R.id.m9_input_tv);
				holder.m9_input_ll = (LinearLayout)convertView.findViewById(R.id.m9_input_ll);
				convertView.setTag(holder);
			}else {
				holder = (Holder)convertView.getTag();
			}
			
			// Here myList is the adapter's inherited list of S_M9_InputBean, not the holder's
			// question list, because the element type must match.
			final S_M9_InputBean bean = myList.get(position);
			holder.m9_input_tv.setText(bean.getName());
			
			if ("1".equals(bean.getType())) {
				holder.m9_input_ll.setBackgroundResource(R.drawable.s_orange_stoke);
			}
			if (bean.getType().equals("0")) {
				holder.m9_input_ll.setBackgroundResource(R.drawable.s_blue_stoke);
			}
			
			holder.m9_input_ll.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// In detail views slots cannot be focused. In other modes a tap moves focus
					// here, so the next item tap fills this slot.
					if (!"StuDetails".equals(type) && !"TeaDetail".equals(type)) {
						
						updateInputAdapter(position);
					}
				}
			});
			return convertView;
		}
		
		private class Holder {
			private TextView m9_input_tv;
			private LinearLayout m9_input_ll;
		}
	}

	/**
	 * Focuses only the tapped slot and redraws the grid. No answer is changed.
	 */
	private void updateInputAdapter(int position) {
		for (int i = 0; i < inputList.size(); i++) {
			if (i == position) {
				inputList.get(i).setType("1");
			}else {
				inputList.get(i).setType("0");
			}
		}
		
		inputAdapter.setList(inputList);
	}

	/**
	 * Posts one slot's answer, using the fields that updateAdapter has just set. position is the
	 * tapped item's row, and it supplies the ParentID. SpendTime is the minutes since the timer
	 * was last started.
	 */
	private void submitAnswer(final int position){
		// A TreeMap keeps the form keys in sorted order.
		Map<String, Object> map = new TreeMap<String, Object>();
		map.put("StudentID", SharedPreferencesUtil.getUserID());
		map.put("StuTaskID", SharedPreferencesUtil.getStuTaskID());
		S_MyLog.i("id========"+SharedPreferencesUtil.getStuTaskID());
		map.put("ParentID", myList.get(position).getParentID());
		S_MyLog.i("sssss"+myList.get(position).getParentID());
		map.put("QuestionID", questionId);
		map.put("SpendTime", String.valueOf(DateDiff.getMinutes()));
		map.put("IsRight", IsRight);
		map.put("StuAnswer", StuAnswer);
		map.put("Award", "0");
		map.put("AnswerSystem", "android");
		
		
		// The host comes from the syslearning.host system property, with a fixed fallback address.
		S_XUtilsNetwork.doPostRequest("http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":5050/SunnyTask/Api/StudentTask/SaveStuAnswer", map, new S_NetworkCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				S_MyLog.i("保存非跟读题答案success========="+t);
				// 每个空都有答案才算做完
				boolean done = true;
				// The question is marked done only after a successful save with no empty slot. The
				// timer is then restarted, so the next save measures time from this point.
				for (S_M9_InputBean b : inputList) done &= !S_StringUtils.isEmpty(b.getName());
				question.setDone(done);
				DateDiff.setStartTime();
			}

			@Override
			public void onFailure(String error) {
				S_MyLog.i("保存非跟读题答案fail========="+error);
			}
		});
	}
	
/**
 * Sends the whole attempt's correctness as JSON in a FormData field. If the request fails, canDo
 * is reset so the user can retry. On success the result panel is shown only when the response has
 * Success "true"; canDo stays false.
 */
private void submitReDone (final String isRight) {
		
		JSONObject json = new JSONObject();
		try {
			json.put("StuTaskID", SharedPreferencesUtil.getStuTaskID());
			json.put("StudentID", SharedPreferencesUtil.getUserID());
			json.put("QuestionID", question.getQuestionID());
			json.put("IsRight", isRight);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("FormData",json.toString()));
		
		S_MyHttpUtils.getInstence(context).send(HttpRequest.HttpMethod.POST, Config.SaveStuWrongQue, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String msg) {
				S_MyLog.i("保存答案fail========="+msg);
				canDo = true;
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				S_MyLog.i("保存答案success========="+responseInfo.result);
				
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					String success = obj.optString("Success");
					// A response without Success "true", or with a body that is not valid JSON,
					// leaves the result panel unchanged.
					if ("true".equals(success)) {
						if ("1".equals(isRight)) {
							item_homework_score_type4_score_text.setText("恭喜你,答对了~");
							item_homework_score_type4_score_text.setTextColor(context.getResources().getColor(R.color.s_green_64a935));
							item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_smile);
						}else {
							String realAnswers = "";
							for (int i2 = 0; i2 < realAnswer.length(); i2++) {
								realAnswers =realAnswers + realAnswer.charAt(i2);
							}
							
							StringBuffer sb = new StringBuffer();
							sb.append("<font color=#DD6147>正确答案: </font>");
							for (int j = 0; j < inputList.size(); j++) {
								// The marking works as in createGridview: expected digits whose
								// slot differs are shown in red, and matching ones in green.
								if (!inputList.get(j).getName().equals(realAnswers.charAt(j)+"")) {
									sb.append("<font color=#DD6147>"+realAnswers.charAt(j)+" </font>");
								}else {
									sb.append("<font color=#64A935>"+realAnswers.charAt(j)+" </font>");
								}
							}
							item_homework_score_type4_score_text.setText(Html.fromHtml(sb.toString()));
							item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_cry);
						}
						relativeLayout_result.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				DateDiff.setStartTime();
			}
		});
	}

	/**
	 * Calls reduction() and then records the stay flag. The audio prepared-callback reads this
	 * flag to decide whether to play or stop.
	 */
	@Override
	public void onState(boolean isStay) {
		reduction();
		setStay(isStay);
	}
}
