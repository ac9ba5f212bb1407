/*
 * Shows one single-choice question of model M4 (listening, with an audio button and spoken text)
 * or M15 (scrollable reading text), with its options in a grid and a result panel. The constructor
 * registers the holder with the activity, looks up and wires the views in initialize, then fills
 * title, content and the grid adapter in logic; that order matters because logic writes into the
 * views initialize finds. The inner adapter tracks which option is marked. Depending on the type
 * string it either grades taps (Exercise, StuDoWork, reDone) or shows the stored outcome
 * (TeaDetail, StuDetails, hightWrongLook). Holder and adapter share one Question object, whose
 * finish flag is what onResult reports.
 */
package com.zalrino.sunnytask.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.king.syslearning.R;
import com.zalrino.sunnytask.activity.S_TaskDetailActivity;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.bean.QuestionTypes;
import com.zalrino.sunnytask.myview.BorderImageView;
import com.zalrino.sunnytask.myview.FrameView;
import com.zalrino.sunnytask.utils.DateDiff;
import com.zalrino.sunnytask.utils.ImageUtil;
import com.zalrino.sunnytask.utils.MediaPlayerUtil;
import com.zalrino.sunnytask.utils.QuestionUtil;

import java.util.ArrayList;

/**
 * Acts as the activity's view-pager listener so it can stop audio on page change, report whether
 * the question is done and take the submit state.
 */
public class QuesType15or4Holder extends QuesBaseHolder implements OnClickListener,OnViewPagerListioner{
	private ImageView back;
	private Button submit;
	private TextView title;
	private Context context;
	private ImageView voiceBtn;
	private TextView voiceContent;
	private ImageUtil utils;
	private Question question;
	private Question smallQuestion;
	/**
	 * Total number of questions, shown as the denominator in the title.
	 */
	private int questionCout;
	private int position;
	private LayoutInflater inflater;
	private TextView questionContent;
	private ImageView img_result;
	private TextView tv_result;
	private boolean isWork;
	private Handler handler;
	private GridView selectGridView;
	private SelectAdapter selectAdapter;
	private ArrayList<Question.SelectList> selectLists;
	private BorderImageView picture;
	private RelativeLayout resultRelativeLayout;
	/**
	 * Mode string that decides which panels are visible and whether taps on options are graded and
	 * saved.
	 */
	private String type;
	private ImageView selectLog;
	RelativeLayout rlMp3;
	private boolean isSubmitWork;
	private boolean look;

	public QuesType15or4Holder(Context context, Question datas, final int position, int questionCout,String type,boolean submit,Handler handler) {
		// Registers this holder with the activity before any view exists; onResult reads
		// smallQuestion, which is only assigned once logic has run.
		S_TaskDetailActivity.setmViewPagerListioner(this);
		this.setType(QuestionTypes.M13.toString());
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.setContext(context);
		this.context = context;
		this.utils = ImageUtil.Instans(context);
		question = datas;
		// Stored one-based, so a constructor position of 0 shows as 1 in the title.
		this.position = position+1;
		this.questionCout = questionCout;
		this.type = type;
		this.isSubmitWork = submit;
		this.handler = handler;
		initialize();
		logic();
		DateDiff.setStartTime();
	}
	private void logic() {
		// smallQuestion is the same object as question; the adapter and onResult read and update
		// it.
		smallQuestion = question;
		// With position 3 and questionCout 10 this gives "3、<title>(3/10)".
		title.setText((position)+"、"+question.getQuestionTitle()+"("+(position)+"/"+questionCout+")");
		// The cast only succeeds when the list returned is an ArrayList at runtime.
		selectLists = (ArrayList<Question.SelectList>) smallQuestion.getSelectList();
		// The adapter constructor reads selectLists and smallQuestion, so both must be assigned
		// before this line.
		selectAdapter = new SelectAdapter();
		selectGridView.setAdapter(selectAdapter);
		// voiceContent is only looked up for M4 and questionContent is only made visible for M15,
		// so each model writes to its own view.
		if (question.getQuestionModel().equals("M4")) {
			voiceContent.setText(smallQuestion.getQuestionContent());
		}else if(question.getQuestionModel().equals("M15")){
			
			// Turns each literal "/n" into a real line break, so "a/nb" shows on two lines.
			questionContent.setText(smallQuestion.getQuestionContent().replaceAll("/n", "\n"));
		}
	}

	private void initialize() {
		// The base class keeps this inflated root as the container that every lookup below
		// searches.
		setContainer(inflater.inflate(R.layout.item_homework_type4or15, null));
		title = (TextView) getContainer().findViewById(R.id.description_view);
		resultRelativeLayout = (RelativeLayout)getContainer().findViewById(R.id.relativeLayout_result);
		selectGridView = (GridView) getContainer().findViewById(R.id.gridView_selects);
		img_result = (ImageView) getContainer().findViewById(R.id.item_homework_score_type4_succeed);
		tv_result = (TextView) getContainer().findViewById(R.id.item_homework_score_type4_score_text);
		rlMp3 = (RelativeLayout) getContainer().findViewById(R.id.relativeLayout_play_mp3);
		questionContent = (TextView) getContainer().findViewById(R.id.question_content);
		// Only M4 gets the audio row, spoken text and a click listener on the voice button; M15
		// hides the audio row and makes the reading text scroll.
		if (question.getQuestionModel().equals("M4")) {//听力
			rlMp3.setVisibility(View.VISIBLE);
			voiceContent = (TextView) getContainer().findViewById(R.id.description_content);
			voiceContent.setVisibility(View.VISIBLE);
			voiceBtn = (ImageView) getContainer().findViewById(R.id.imageButton_voice);
			voiceBtn.setOnClickListener(this);
			voiceBtn.setVisibility(View.VISIBLE);
			questionContent.setVisibility(View.INVISIBLE);
		} else if (question.getQuestionModel().equals("M15")) {
			rlMp3.setVisibility(View.INVISIBLE);
			questionContent.setVisibility(View.VISIBLE);
			questionContent.setMovementMethod(new ScrollingMovementMethod());
		}
		tv_result = (TextView)getContainer().findViewById(R.id.item_homework_score_type4_score_text);
		// Answering modes start with the result panel hidden and reveal it after a tap; the other
		// modes show it at once.
		if(type.equals("Exercise")||type.equals("StuDoWork")||type.equals("reDone")){
			resultRelativeLayout.setVisibility(View.INVISIBLE);
		}else{
			resultRelativeLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Starts the FrameView animation on the voice button and streams the question's mp3
		// through the shared player; the three listeners are attached to that same player after
		// the play call.
		case R.id.imageButton_voice:// 播放题目录音
			FrameView.getInstance(voiceBtn, getContext());
			MediaPlayerUtil.playFromIntenet(getContext(), smallQuestion.getMp3Url());
			MediaPlayerUtil.getInstance().setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// isStay is the flag onState sets; when it is on, the prepared audio is
					// stopped instead of played.
					if(!isStay()) {
						FrameView.start();
						mp.start();
					}else {
						mp.stop();
					}
				}
			});
			MediaPlayerUtil.getInstance().setOnErrorListener(new OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {

					 mp.stop();
					FrameView.stop();
					voiceBtn.setBackgroundResource(R.drawable.voice_img3);
					// Returning false makes MediaPlayer go on to call the completion listener as
					// well.
					return false;
				}
			});
			MediaPlayerUtil.getInstance().setOnCompletionListener(new OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
				
					FrameView.stop();
					voiceBtn.setBackgroundResource(R.drawable.voice_img3);
				}
			});
			
			break;

		default:
			break;
		}
		
	}

	/**
	 * Holds the marked option in isDoWorks, at most one entry true after a tap, and trueSort, the
	 * sort value of the option flagged as the answer.
	 */
	public class SelectAdapter extends BaseAdapter {
		/**
		 * Set by the first graded tap; in Exercise and reDone modes later taps skip grading
		 * because isExcrise stays true.
		 */
		private boolean isWork;
		private boolean[] isDoWorks;
		/**
		 * 1 when the last graded tap hit the answer, 0 otherwise, and 0 before any tap.
		 */
		private int isRight;
		public SelectAdapter() {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			init();
		}
		/**
		 * If several options are flagged the last one wins; stays 0 when none is.
		 */
		private int trueSort;
		private boolean isExcrise = true;

		private void init(){
			isDoWorks = new boolean[selectLists.size()];
			for (int i = 0; i < selectLists.size(); i++) {
				if (selectLists.get(i).getIsAnswer()==1) {//找出正确答案
					trueSort = selectLists.get(i).getSort();
				}
			}
			// Preselects the stored answer except in reDone and hightWrongLook modes; the answer
			// must parse as a one-based index, so "2" marks the second option.
			if (smallQuestion.getStuAnswer()!=null&&!isWork&&!type.equals("reDone")&&!type.equals("hightWrongLook")) {
				isDoWorks[Integer.valueOf(smallQuestion.getStuAnswer().getAnswer())-1]=true;
				// Marks the question finished so onResult reports true.
				smallQuestion.setFinish(true);
			}
		}
		@Override
		public int getCount() {
			return selectLists.size();
		}

		@Override
		public Object getItem(int position) {
			return selectLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("ResourceAsColor") 
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GridHolder holder;
			if (convertView == null) {
				if (question.getQuestionModel().equals("M4")) {
					convertView = inflater.inflate(R.layout.item_gridview_select_4_public_1, parent, false);
				} else if (question.getQuestionModel().equals("M15")) {
					convertView = inflater.inflate(R.layout.item_gridview_type15, parent, false);
				}
				holder = new GridHolder();
				holder.img = (BorderImageView) convertView.findViewById(R.id.imageView_pic);
				holder.selectLog = (ImageView) convertView.findViewById(R.id.type_4_select_bg);
				holder.alpha = (ImageView) convertView.findViewById(R.id.imagebg_alpha_type_4);
				holder.index = (TextView) convertView.findViewById(R.id.textView_select);
				convertView.setTag(holder);
			} else {
				holder = (GridHolder) convertView.getTag();
			}
			utils.selectImageSourceDisplay3(selectAdapter, holder.img,question.getUnitID(), selectLists.get(position).getImgUrl());
			
			// The option's sort value is cast to a char and passed to QuestionUtil.getABCDEFG to
			// get its label.
			holder.index.setText(QuestionUtil.getABCDEFG((char)selectLists.get(position).getSort()));
			// Detail pages grade from the stored student answer on every getView call; a missing
			// answer is shown the same way as a wrong one, with the correct label.
			if(type.equals("TeaDetail")||type.equals("StuDetails")){//只在学生详情、教师详情页面显示
				resultRelativeLayout.setVisibility(View.VISIBLE);
				if(smallQuestion.getStuAnswer()!=null){//有作答选项
					if(smallQuestion.getStuAnswer().getIsRight()==1){//代表答案正确
						tv_result.setTextColor(Color.rgb(100, 169, 53));
						if(type.equals("TeaDetail")){//教师详情结果页面显示
							tv_result.setText("√");
						}else if(type.equals("StuDetails")){//学生详情结果页面
							tv_result.setText(context.getResources().getString(R.string.tis_answer_true));
						}
						img_result.setBackgroundResource(R.drawable.exercise_result_smile);
					}else{//答案错误
						img_result.setBackgroundResource(R.drawable.exercise_result_cry);
						tv_result.setTextColor(Color.rgb(221, 97, 71));
						tv_result.setText("正确答案："+QuestionUtil.getABCDEFG((char)trueSort));
					}
				}else{//没有做
					img_result.setBackgroundResource(R.drawable.exercise_result_cry);
					tv_result.setTextColor(Color.rgb(221, 97, 71));
					tv_result.setText("正确答案："+QuestionUtil.getABCDEFG((char)trueSort));
				}
			}
			// Shows the wrong rate instead of a verdict, for example "错误率：35%" when getWrongRate
			// returns 35.
			if(type.equals("hightWrongLook")){//显示错误率
				resultRelativeLayout.setVisibility(View.VISIBLE);
				img_result.setBackgroundResource(R.drawable.exercise_result_cry);
				tv_result.setTextColor(Color.rgb(221, 97, 71));
				tv_result.setText("错误率："+smallQuestion.getWrongRate()+"%");
			}
			// The marked option gets the selected background, text colour 0xFFD274 and the
			// overlay; the rest get white text and no overlay.
			if (isDoWorks[position]) {
				holder.selectLog.setBackgroundResource(R.drawable.item_gridview_select_4_gridview_select);

				holder.index.setTextColor(Color.rgb(0xff, 0xd2, 0x74));
				holder.alpha.setVisibility(View.VISIBLE);
			} else {
				holder.selectLog.setBackgroundResource(R.drawable.item_gridview_select_4_gridview);
				holder.index.setTextColor(Color.rgb(0xff, 0xff, 0xff));
				holder.alpha.setVisibility(View.GONE);
			}
			
			// Click handlers are only attached in answering modes, so the detail modes stay
			// read-only.
			if(type.equals("Exercise")||type.equals("StuDoWork")||type.equals("reDone")){//不是在查看答案就保存数据
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Clearing isExcrise in StuDoWork makes the guard below pass on every tap,
						// so the student can change the answer.
						if(type.equals("StuDoWork")){				
							isExcrise = false;
						}
						if (!isExcrise||!isWork){
							if (selectLists.get(position).getIsAnswer()==1) {//正确的答案
								isRight = 1;
								img_result.setBackgroundResource(R.drawable.exercise_result_smile);
								tv_result.setTextColor(Color.rgb(100, 169, 53));
								tv_result.setText(context.getResources().getString(R.string.tis_answer_true));
								resultRelativeLayout.setVisibility(View.VISIBLE);//显示答案结果
							}else{//选择的错误答案
								isRight = 0;
								img_result.setBackgroundResource(R.drawable.exercise_result_cry);
								tv_result.setTextColor(Color.rgb(221, 97, 71));
								tv_result.setText("正确答案："+QuestionUtil.getABCDEFG((char)trueSort));
								resultRelativeLayout.setVisibility(View.VISIBLE);//显示答案结果
							}
							// Leaves exactly one entry true: tapping index 2 after index 0 clears
							// 0 and sets 2.
							for (int i = 0; i < isDoWorks.length; i++) {
								if (i == position) {
									isDoWorks[i] = true;
								} else {
									isDoWorks[i] = false;
								}
							}
							isWork = true;
						}
						// Saves the chosen sort and isRight on every tap but hides the panel, so
						// the student does not see the verdict.
						if(type.equals("StuDoWork")){//做作业保存学生作答数据
							resultRelativeLayout.setVisibility(View.INVISIBLE);
							QuestionUtil.SaveStuAnswer(context,smallQuestion, selectLists.get(position).getSort(),isRight);
						}
						// reDone saves only the first tap, because finish is true afterwards.
						if(type.equals("reDone")&&!smallQuestion.isFinish()){//重做保存学生作答数据
							QuestionUtil.SavaReDoAnswer(context, smallQuestion.getQuestionID(), isRight);
							smallQuestion.setFinish(true);
						}
						// Redraws the grid so the new selection highlight appears.
						notifyDataSetChanged();
					}
				});
			}
			return convertView;
		}

	}

	/**
	 * Caches each grid cell's view lookups in the cell's tag so recycled cells skip findViewById.
	 */
	class GridHolder {
		public ImageView alpha;
		public TextView index;
		public ImageView img;
		public ImageView selectLog;
		boolean isSelect;
		boolean isOnClik;
	}

	
	@Override
	public void onPageChange() {//切换页时关闭声音
		// Stops the shared player so audio does not keep playing on another page.
		MediaPlayerUtil.stop();

	}
	@Override
	public boolean onResult() {//该题是否完成
		// Reads the shared finish flag, which this file sets when init finds a stored answer or
		// when a reDone tap is saved.
		return smallQuestion.isFinish();
	}
	@Override
	public void onState(boolean submit) {
		// Calls the base reduction first, then stores submit as the stay flag that the
		// prepared-audio listener checks.
		reduction();
		this.setStay(submit);
	}
}
