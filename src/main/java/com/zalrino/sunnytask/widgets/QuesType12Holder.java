/*
 * Builds the page for one single-choice question: it inflates a layout, fills in the picture,
 * numbered title and content, and shows the options in a grid backed by SelectAdapter. The `type`
 * string picks the mode. In "Exercise", "StuDoWork" and "reDone", tapping an option marks it,
 * works out right or wrong and may save the answer through QuestionUtil. "TeaDetail" and
 * "StuDetails" show the stored answer's outcome, and "hightWrongLook" shows the wrong rate. The
 * constructor registers this holder as the activity's page listener, then runs initialize before
 * logic. onResult reports smallQuestion's finish flag.
 */
package com.zalrino.sunnytask.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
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
import com.zalrino.sunnytask.utils.DateDiff;
import com.zalrino.sunnytask.utils.ImageUtil;
import com.zalrino.sunnytask.utils.QuestionUtil;

import java.util.ArrayList;

public class QuesType12Holder extends QuesBaseHolder implements OnViewPagerListioner{

	private ImageUtil utils;
	private Context context;
	private ArrayList<Question.SelectList> selectLists;
	private BorderImageView picture;
	private TextView title;
	private TextView question_content;
	private GridView selectGridView;
	private ImageView back;
	private RelativeLayout diliver;
	private TextView tv_result;
	private ImageView img_result;
	private RelativeLayout resultRelativeLayout;

	private Button submit;

	private boolean isWork;

	private Handler handler;

	private boolean isSubmitWork;

	private String type;

	private int questionCout;

	private int position;

	private Question smallQuestion;

	private ImageView selectLog;

	private LayoutInflater inflater;

	private SelectAdapter selectAdapter;

	private Question question;
	
	/**
	 * Assigns question and type before initialize runs, because initialize reads both. initialize
	 * must come before logic, since logic writes into the views that initialize looks up.
	 */
	public QuesType12Holder(Context contexts, Question question, int position,
			int count, String type, boolean isSubmitWork, Handler handler) {
		S_TaskDetailActivity.setmViewPagerListioner(this);
		setType(QuestionTypes.M13.toString());
		inflater = (LayoutInflater) contexts
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 布局转换器
		setContext(contexts);
		this.context = contexts;
		this.utils = new ImageUtil(contexts);
		this.question = question;
		// Stored one-based for display, so index 0 becomes page 1.
		this.position = position + 1;
		this.questionCout = count;
		this.type = type;
		this.handler = handler;
		this.isSubmitWork = isSubmitWork;
		initialize();
		logic();
	}

	private void logic() {
		DateDiff.setStartTime();
		if (isSubmitWork && type.equals("StuDoWork")) {
			submit.setVisibility(View.VISIBLE);
		}
		smallQuestion = question;

		// 加载题图片
		utils.selectImageSourceDisplay2(picture, question.getQuestionID(),
				smallQuestion.getImgUrl());
		// With position 3, count 10 and title "X", the text is "3、X(3/10)".
		title.setText(new StringBuilder(String.valueOf(this.position))
				.append("、").append(question.getQuestionTitle()).append("(")
				.append(this.position).append("/").append(questionCout)
				.append(")").toString());
		// Turns each literal two-character "/n" in the content into a real line break.
		question_content.setText(question.getQuestionContent().replace("/n",
				"\n"));
		// selectLists must be set before the adapter is built, because the adapter's init sizes
		// its flag array from it.
		selectLists = (ArrayList<Question.SelectList>) smallQuestion.getSelectList();
		selectAdapter = new SelectAdapter();
		selectGridView.setAdapter(selectAdapter);
	}

	private void initialize() {
		// 加载View层
		setContainer(inflater.inflate(R.layout.item_homework_type13or12or7,
				null));
		this.picture = (BorderImageView) getContainer().findViewById(
				R.id.imageView_pic);
		picture.setVisibility(View.VISIBLE);
		this.title = (TextView) getContainer().findViewById(
				R.id.description_view);
		this.question_content = (TextView) getContainer().findViewById(
				R.id.tv_question_content);
		this.resultRelativeLayout = (RelativeLayout) getContainer()
				.findViewById(R.id.relativeLayout_result);
		this.selectGridView = (GridView) getContainer().findViewById(
				R.id.type13_gridView_selects);
		// M12 uses a variant look: the divider and content text are shown, and the options sit in
		// two columns with spacing 10.
		if (question.getQuestionModel().equals("M12")) {
			this.diliver = (RelativeLayout) getContainer().findViewById(
					R.id.diliver);
			this.diliver.setVisibility(View.VISIBLE);
			question_content.setVisibility(View.VISIBLE);
			selectGridView.setNumColumns(2);
			selectGridView.setHorizontalSpacing(10);
		}

		this.img_result = (ImageView) getContainer().findViewById(
				R.id.item_homework_score_type4_succeed);
		this.tv_result = (TextView) getContainer().findViewById(
				R.id.item_homework_score_type4_score_text);
		this.selectLog = (ImageView) getContainer().findViewById(
				R.id.jude_log);
		// Review modes show the result panel at once. The answering modes keep it hidden until an
		// option is tapped.
		if (!type.equals("Exercise")&&!type.equals("StuDoWork")
				&&!type.equals("reDone")) {
			resultRelativeLayout.setVisibility(View.VISIBLE);
			
		}else {
			resultRelativeLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 当前页面发生改变
	 */
	@Override
	public void onPageChange() {

	}

	/**
	 * 进入该页面时
	 */
	@Override
	public void onState(boolean state) {

	}

	/**
	 * 判断答题是否完成
	 */
	@Override
	public boolean onResult() {
		// Becomes true when init restores a stored answer, or after the first reDone answer is
		// saved.
		return smallQuestion.isFinish();
	}

	/**
	 * isDoWorks holds one selected flag per option. isWork here shadows the outer field and starts
	 * false, so the first tap is always handled.
	 */
	public class SelectAdapter extends BaseAdapter{
		private boolean[] isDoWorks;
		private boolean isExcrise = true;
		private int isRight;
		private int trueSort;
		private boolean isWork;
		
		public SelectAdapter(){
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			init();
		}

		/**
		 * If several options have isAnswer 1, trueSort ends as the sort of the last one.
		 */
		private void init() {
			isDoWorks = new boolean[selectLists.size()];
			for (int i = 0; i < selectLists.size(); i++) {
				if (selectLists.get(i).getIsAnswer() == 1) {
					trueSort = selectLists.get(i).getSort();
				}
			}
			// The stored answer is parsed as a one-based option number, so "2" marks index 1 and
			// finishes the question. reDone and hightWrongLook skip this, so they start with
			// nothing selected.
			if (smallQuestion.getStuAnswer() != null&&!isWork&&!type.equals("reDone") && !type.equals("hightWrongLook")) {
				isDoWorks[Integer.valueOf(smallQuestion.getStuAnswer()
						.getAnswer()) - 1] = true;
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			GridHolder holder;
			if (convertView == null) {
				if (question.getQuestionModel().equals("M14")) {
					convertView = inflater.inflate(
							R.layout.item_homework_type13or14_gridview_item,
							parent, false);
					
				}else if (question.getQuestionModel().equals("M12")) {
					convertView = inflater.inflate(
							R.layout.item_homework_type12_gridview_item,
							parent, false);
				}
				holder = new GridHolder();

				holder.seletImg = (ImageView) convertView
						.findViewById(R.id.jude_item);
				holder.seletlog = (ImageView) convertView
						.findViewById(R.id.jude_log);
				holder.seletlog.setVisibility(View.INVISIBLE);
				
				holder.seletItem = (TextView) convertView
						.findViewById(R.id.tv_selectitem);
				holder.sort = (TextView) convertView
						.findViewById(R.id.tv_select_sort);
				holder.sort.setVisibility(View.VISIBLE);
				convertView.setTag(holder);
			} else {
				holder = (GridHolder) convertView.getTag();
			}

			// Shows the wrong rate with the sad icon, for example "错误率：35%".
			if (type.equals("hightWrongLook")) {
				resultRelativeLayout.setVisibility(View.VISIBLE);
				
				img_result
						.setBackgroundResource(R.drawable.exercise_result_cry);
				tv_result.setTextColor(Color.rgb(221, 97, 71));
				tv_result.setText("错误率：" + smallQuestion.getWrongRate()+"%");
			}

			// The selected option is drawn orange on the selected background. All others are grey.
			if (isDoWorks[position]) {
				holder.seletImg.setBackgroundResource(R.drawable.bg_question_select);
				holder.seletItem.setTextColor(Color.rgb(255,148, 49));
				holder.sort.setTextColor(Color.rgb(255, 148, 49));
			} else {
				holder.seletImg.setBackgroundResource(R.drawable.quesion_unselect);
				holder.seletItem.setTextColor(Color.rgb(92,92,92));
				holder.sort.setTextColor(Color.rgb(92,92,92));
			}

			// Each img source in an option's HTML is parsed as an integer drawable resource id and
			// drawn at its own size.
			Html.ImageGetter imageGetter = new Html.ImageGetter() {

				@Override
				public Drawable getDrawable(String source) {
					int id = Integer.parseInt(source);
					// 根据id从资源文件中获取图片对象
					Drawable d = context.getResources().getDrawable(id);
					d.setBounds(0, 0, d.getIntrinsicWidth(),
							d.getIntrinsicHeight());
					return d;
				}
			};

			// The label is the letter QuestionUtil.getABCDEFG gives for the sort cast to char,
			// then ".".
			holder.sort.setText(new StringBuilder().append(
					QuestionUtil.getABCDEFG((char) selectLists.get(position)
							.getSort())).append(".").toString());

			holder.seletItem
					.setText(Html.fromHtml(
							selectLists.get(position).getSelectItem(),
							imageGetter, null));
			// Detail modes show the recorded result. With no stored answer, the correct option's
			// letter is shown as if the answer were wrong.
			if (type.equals("TeaDetail")
					|| type.equals("StuDetails")) {
				
				resultRelativeLayout.setVisibility(View.VISIBLE);
				
				if (smallQuestion.getStuAnswer() != null) {
					if (smallQuestion.getStuAnswer().getIsRight() == 1) {
						tv_result.setTextColor(Color.rgb(100, 169, 53));
						if (type.equals("TeaDetail")) {
							tv_result.setText("√");
						} else if (type.equals("StuDetails")) {
							tv_result.setText(context.getResources().getString(
									R.string.tis_answer_true));
						}
						img_result
								.setBackgroundResource(R.drawable.exercise_result_smile);
					} else {
						tv_result.setTextColor(Color.rgb(221, 97, 71));
						img_result
								.setBackgroundResource(R.drawable.exercise_result_cry);
						tv_result.setText("正确答案："+QuestionUtil.getABCDEFG((char)trueSort));
					}
				}else {
					tv_result.setTextColor(Color.rgb(221, 97, 71));
					img_result
							.setBackgroundResource(R.drawable.exercise_result_cry);
					tv_result.setText("正确答案："+QuestionUtil.getABCDEFG((char)trueSort));
				}
			}
			// Only the answering modes attach a click listener, so options in the other modes
			// cannot be tapped.
			if (type.equals("Exercise")||type.equals("StuDoWork")||type.equals("reDone")) {
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// In StuDoWork isExcrise turns false, so every tap re-evaluates and can
						// change the choice. In Exercise and reDone, isExcrise stays true, so only
						// the first tap (isWork still false) changes the result and selection.
						if (type.equals("StuDoWork")) {
							isExcrise = false;
						}
						if (!isExcrise || !isWork) {
							if (selectLists.get(position).getIsAnswer() == 1) {
									tv_result.setTextColor(Color.rgb(100, 169, 53));
									img_result.setBackgroundResource(R.drawable.exercise_result_smile);
									tv_result.setText(context.getResources().getString(
											R.string.tis_answer_true));
									resultRelativeLayout.setVisibility(View.VISIBLE);
									isRight = 1;
							} else if (selectLists.get(position).getIsAnswer() == 0) {
									tv_result.setTextColor(Color.rgb(221, 97, 71));
									img_result
											.setBackgroundResource(R.drawable.exercise_result_cry);
									tv_result.setText("正确答案："
											+ QuestionUtil.getABCDEFG((char)trueSort));
									isRight = 0;
									resultRelativeLayout.setVisibility(View.VISIBLE);
								}
						}
						if (!isExcrise || !isWork) {
							// Leaves exactly the tapped option flagged, clearing any earlier
							// choice.
							for(int i = 0; i < isDoWorks.length; i++){
								if(i == position){
									isDoWorks[i] = true;
								}else {
									isDoWorks[i] = false;
								}
							}
							isWork = true;
						}
						

						// Hides the result again so the outcome is not shown during homework, then
						// saves the chosen sort and isRight.
						if (type.equals("StuDoWork")) {
							resultRelativeLayout.setVisibility(View.INVISIBLE);
							// 保存答案
							QuestionUtil.SaveStuAnswer(context, smallQuestion,
									selectLists.get(position).getSort(), isRight);
						}
						// The finish flag makes the reDone answer save only once, even if the
						// option is tapped again.
						if (type.equals("reDone") && !smallQuestion.isFinish()) {
							QuestionUtil.SavaReDoAnswer(context, smallQuestion.getQuestionID(), isRight);
							smallQuestion.setFinish(true);
						}
							// Redraws the grid so the highlight follows the new isDoWorks flags.
							notifyDataSetChanged();
					}

				});
			}
			return convertView;
		}
	}
	
	/**
	 * Cached on each row view through setTag, so recycled rows skip the findViewById lookups.
	 */
	class GridHolder{
		ImageView seletImg;
		TextView sort;
		TextView seletItem;
		ImageView seletlog;
		boolean isSelect;
		boolean isOnClik;
	}
}
