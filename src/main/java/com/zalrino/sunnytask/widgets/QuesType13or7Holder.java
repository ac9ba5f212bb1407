/*
 * Builds the page for one true/false question of model M13 (text) or M7 (audio): it inflates a
 * layout, fills in the title, picture and content, and shows the two options in a grid. The
 * constructor registers the holder with the activity's static page-listener setter. It then finds
 * the views in initialize() and fills them in logic(), which creates SelectAdapter. The adapter
 * reads selectLists, smallQuestion, type and context from the holder, so those must be set before
 * it is built. In answering modes a tap records the choice, shows or hides the result and saves it
 * through QuestionUtil. Detail modes mark the stored answer instead.
 */
package com.zalrino.sunnytask.widgets;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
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
import com.zalrino.sunnytask.myview.FrameView;
import com.zalrino.sunnytask.utils.DateDiff;
import com.zalrino.sunnytask.utils.ImageUtil;
import com.zalrino.sunnytask.utils.MediaPlayerUtil;
import com.zalrino.sunnytask.utils.QuestionUtil;

import java.util.ArrayList;

/**
 * 判断题题型13或7
 */
public class QuesType13or7Holder extends QuesBaseHolder implements
		View.OnClickListener,OnViewPagerListioner {
	private boolean look;
	private ImageView back;
	private ImageView voiceBtn;
	private TextView title;
	private TextView mp3Content;
	private BorderImageView picture;
	private ImageUtil utils;
	private GridView selectGridView;
	private SelectAdapter selectAdapter;
	private RelativeLayout resultRelativeLayout;
	private ImageView img_result;
	private TextView tv_result;
	private boolean isSubmitWork;
	private Handler handler;
	private Question question;
	private Button submit;
	/**
	 * Set to question in logic(). The adapter and the audio listeners read it, so it stays null
	 * until logic() runs.
	 */
	private Question smallQuestion;
	/**
	 * One-based number shown in the title. The constructor adds 1 to the page index it receives.
	 */
	private int position;
	/**
	 * Mode string. "Exercise", "StuDoWork" and "reDone" accept taps; "TeaDetail" and "StuDetails"
	 * show the stored result; "hightWrongLook" shows the error rate.
	 */
	private String type;
	private ImageView selectLog;
	private int questionCout;
	private LayoutInflater inflater;
	private ArrayList<Question.SelectList> selectLists;
	private TextView QuestionContent;
	private Context context;

	/**
	 * 构造函数 有参
	 */
	public QuesType13or7Holder(Context context, Question question,
			int position, int count, String type, boolean isSubmitWork,
			Handler handler) {
		S_TaskDetailActivity.setmViewPagerListioner(this);
		setType(QuestionTypes.M13.toString());
		inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		setContext(context);
		this.context=context;
		this.utils = new ImageUtil(context);
		this.question = question;
		// Example: page index 0 with count 10 gives the title "1、<title>(1/10)".
		this.position = position + 1;
		this.questionCout = count;
		this.type = type;
		this.isSubmitWork = isSubmitWork;
		this.handler = handler;
		// initialize() must come first, because logic() writes into the views it finds and needs
		// the layout already inflated.
		initialize();
		logic();
	}

	/**
	 * 逻辑方法
	 */
	private void logic() {
		DateDiff.setStartTime();
		
		smallQuestion = question;
		// An empty URL makes the picture INVISIBLE rather than GONE, so its space in the layout is
		// kept.
		if (smallQuestion.getImgUrl().equals("")) {
			picture.setVisibility(View.INVISIBLE);
		} else {
			utils.selectImageSourceDisplay2(picture, smallQuestion
					.getQuestionID(), smallQuestion.getImgUrl());

		}
		title.setText(position + "、" + question.getQuestionTitle() + "("
				+ position + "/" + questionCout + ")");

		// M7 puts the content under the audio bar and M13 puts it in its own view. Literal "/n"
		// sequences become real line breaks. Any other model leaves both views empty.
		if (question.getQuestionModel().equals("M7")) {
			mp3Content.setText(smallQuestion.getQuestionContent().replace("/n","\n"));
		} else if (question.getQuestionModel().equals("M13")) {
			QuestionContent.setText(smallQuestion.getQuestionContent().replace(
					"/n", "\n"));
		}
		// The adapter must be created after this assignment, because its constructor sizes
		// isDoWorks from selectLists.
		selectLists = (ArrayList<Question.SelectList>) smallQuestion.getSelectList();
		selectAdapter = new SelectAdapter();
		selectGridView.setAdapter(selectAdapter);
	}

	/**
	 * 初始化
	 */
	private void initialize() {
		// Inflating with a null parent means the root's layout_ attributes are not applied until
		// the container is added elsewhere.
		setContainer(inflater.inflate(
				R.layout.item_homework_type13or12or7, null));// 给基类中container赋值

		// 题干图片
		picture = (BorderImageView) getContainer().findViewById(R.id.imageView_pic);
		picture.setVisibility(View.VISIBLE);

		// 标题
		title = (TextView) getContainer().findViewById(R.id.description_view);
		// 结果所在的布局
		resultRelativeLayout = (RelativeLayout) getContainer().findViewById(R.id.relativeLayout_result);
		// 问题选项
		selectGridView = (GridView) getContainer().findViewById(R.id.type13_gridView_selects);
		// 结果图片
		img_result = (ImageView) getContainer().findViewById(
				R.id.item_homework_score_type4_succeed);
		// 结果内容
		tv_result = (TextView) getContainer().findViewById(
				R.id.item_homework_score_type4_score_text);
		selectLog = (ImageView) getContainer().findViewById(R.id.jude_log);
		voiceBtn = (ImageView) getContainer().findViewById(
				R.id.imageButton_voice);
		// 播放音频所在的布局
		RelativeLayout mp3Relative = (RelativeLayout) getContainer().findViewById(R.id.relativeLayout_play_mp3);
		mp3Content = (TextView) getContainer().findViewById(R.id.description_content);
		QuestionContent = (TextView) getContainer().findViewById(R.id.tv_question_content);
		voiceBtn.setOnClickListener(this);

		// M13 hides the audio bar and shows the divider; M7 shows the play bar, its button and its
		// content text.
		if (question.getQuestionModel().equals("M13")) {
			mp3Relative.setVisibility(View.GONE);
			RelativeLayout vv = (RelativeLayout) getContainer().findViewById(R.id.diliver);
			vv.setVisibility(View.VISIBLE);
		} else if (question.getQuestionModel().equals("M7")) {
			mp3Relative.setVisibility(View.VISIBLE);
			voiceBtn.setVisibility(View.VISIBLE);
			mp3Content.setVisibility(View.VISIBLE);
			
		}

		// 判断是否显示练习结果
		if (type.equals("Exercise") || type.equals("StuDoWork")
				|| type.equals("reDone")) {
			resultRelativeLayout.setVisibility(View.INVISIBLE);
		} else {
			resultRelativeLayout.setVisibility(View.VISIBLE);
		}

	}


	/**
	 * Only the voice button is handled. The frame animation is bound to the button, the question's
	 * MP3 is streamed, and then the shared player's listeners are replaced with ones tied to this
	 * page.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton_voice:
			// 播放语音
			FrameView. getInstance(voiceBtn,getContext());
			MediaPlayerUtil.playFromIntenet(getContext(),smallQuestion.getMp3Url());
			MediaPlayerUtil.getInstance().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Playback and animation start only when the page is not in the stay state set
					// through onState. Otherwise the prepared player is stopped.
					if (!isStay()) {
						FrameView. start();
						mp.start();
					}else {
						mp.stop();
					}
					
				}
			});
			MediaPlayerUtil.getInstance().setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mp.stop();
					FrameView. stop();
				voiceBtn.setBackgroundResource(R.drawable.voice_img3);
					// Returning false tells MediaPlayer the error was not handled, so it goes on
					// to call the completion listener, which repeats the icon reset.
					return false;
				}
			});
			MediaPlayerUtil.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					FrameView. stop();
					voiceBtn.setBackgroundResource(R.drawable.voice_img3);
				}
			});
			break;

		default:
			break;
		}
	}

	/**
	 * 适配器
	 */

	public class SelectAdapter extends BaseAdapter {

		/**
		 * One flag per option, set at the index of the chosen option. After a tap exactly one flag
		 * is true.
		 */
		private boolean[] isDoWorks;
		/**
		 * Becomes true after the first tap that is evaluated. Together with isExcrise it locks the
		 * answer in Exercise and reDone modes.
		 */
		private boolean isWork;
		/**
		 * 1 if the last evaluated tap was correct, otherwise 0. It is passed to the save calls and
		 * stays 0 before any tap.
		 */
		private int isRight;
		/**
		 * A StuDoWork tap sets this to false, so students can keep changing their answer.
		 */
		private boolean isExcrise = true;
		/**
		 * If more than one option has isAnswer == 1, the last one in the list wins for both
		 * trueSort and trueSelect.
		 */
		private int trueSort;
		private Question.SelectList trueSelect;

		public SelectAdapter() {
			inflater = (LayoutInflater) context
					.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			init();
		}

		private void init() {
			// 初始化 学生答案数组
			isDoWorks = new boolean[selectLists.size()];

			// 获得正确答案顺序
			for (int i = 0; i < selectLists.size(); i++) {
				if (selectLists.get(i).getIsAnswer() == 1) {
					trueSort = selectLists.get(i).getSort();
					trueSelect = selectLists.get(i);
				}
			}
			// isWork is still false at construction. The stored answer is read as a one-based
			// option number: "2" marks isDoWorks[1]. Redo and error-rate views start unmarked.
			// Loading an answer marks the question finished, which onResult reports.
			if (smallQuestion.getStuAnswer() != null && !isWork
					&& !type.equals("reDone") && !type.equals("hightWrongLook")) {
				// 将学生做题的答案顺序存在数组中
				isDoWorks[Integer.valueOf(
						smallQuestion.getStuAnswer().getAnswer()).intValue() - 1] = true;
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
			// 填充问题项
			GridHolder holder = null;
			// Recycled rows reuse the GridHolder stored in the view's tag instead of searching for
			// the views again.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_homework_type13or14_gridview_item,
						parent, false);
				holder = new GridHolder();
				holder.seletImg = (ImageView) convertView.findViewById(R.id.jude_item);
				holder.seletlog = (ImageView) convertView.findViewById(R.id.jude_log);
				convertView.setTag(holder);

			} else {
				holder = (GridHolder) convertView.getTag();
			}
			// Runs on every row bind and sets the same header each time. For example, a wrong rate
			// of 35 shows "错误率：35%".
			if (type.equals("hightWrongLook")) {
				resultRelativeLayout.setVisibility(View.VISIBLE);
				img_result
						.setBackgroundResource(R.drawable.exercise_result_cry);
				tv_result.setTextColor(Color.rgb(221, 97, 71));
				tv_result.setText("错误率：" + smallQuestion.getWrongRate() + "%");

			}

			// 填充选项内容
			if (selectLists.get(position).getSelectItem().equals("TRUE")) {
				// 如果是正确选项
				if (isDoWorks[position]) {
					holder.seletImg.setBackgroundResource(R.drawable.bg_question_select);
					holder.seletlog.setBackgroundResource(R.drawable.true_select);
				} else {
					holder.seletImg.setBackgroundResource(R.drawable.quesion_unselect);
					holder.seletlog.setBackgroundResource(R.drawable.true_unselect);
				}

			} else if (selectLists.get(position).getSelectItem()
					.equals("FALSE")) {
				// 如果是错误选项
				if (isDoWorks[position]) {
					holder.seletImg.setBackgroundResource(R.drawable.bg_question_select);
					holder.seletlog.setBackgroundResource(R.drawable.error_select);
				} else {
					holder.seletImg.setBackgroundResource(R.drawable.quesion_unselect);
					holder.seletlog.setBackgroundResource(R.drawable.error_unselect);
				}

			}

			// 添加结果
			if (type.equals("TeaDetail") || type.equals("StuDetails")) {
				resultRelativeLayout.setVisibility(View.VISIBLE);
				// 如果是在 查看作业中
				if (smallQuestion.getStuAnswer() != null) {
					// 如果学生回答正确
					if (smallQuestion.getStuAnswer().getIsRight() == 1) {
						// 显示对的图标
						img_result
								.setBackgroundResource(R.drawable.exercise_result_smile);
						tv_result.setTextColor(Color.rgb(100, 169, 53));
						if (type.equals("TeaDetail"))
							tv_result.setText("√");
						else if (type.equals("StuDetails"))
							tv_result.setText(context.getResources()
									.getString(R.string.tis_answer_true));
					} else {
						tv_result.setTextColor(Color.rgb(221, 97, 71));
						if (trueSelect.getSelectItem().equals("TRUE")) {
							tv_result.setText("正确答案：√");
						} else if (trueSelect.getSelectItem().equals("FALSE")) {
							tv_result.setText("正确答案：x");
						}
					}
					// 如果学生没有回答
				} else {
					tv_result.setTextColor(Color.rgb(221, 97, 71));
					if (trueSelect != null && trueSelect.getSelectItem()
							.equals("TRUE")) {
						tv_result.setText("正确答案：√");
					} else if (trueSelect != null && trueSelect.getSelectItem()
							.equals("FALSE")) {
						tv_result.setText("正确答案：x");
					}

				}

			}

			// 练习中添加点击事件
			if (type.equals("Exercise") || type.equals("StuDoWork")
					|| type.equals("reDone")) {
				// The listener captures this row's position, so each row reports its own option.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (type.equals("StuDoWork"))
							isExcrise = false;
						// 是否是练习且是否做过此题
						if (isExcrise && isWork) {

						} else {

							// 如果是正确答案
							if (selectLists.get(position).getIsAnswer() == 1) {
								// 将学生做题的是否正确标识存起，否则删除 可能修改答案
								isRight = 1;
								// 显示结果
								img_result
										.setBackgroundResource(R.drawable.exercise_result_smile);
								tv_result.setTextColor(Color.rgb(100, 169, 53));
								tv_result.setText(context.getResources()
										.getString(R.string.tis_answer_true));
								resultRelativeLayout
										.setVisibility(View.VISIBLE);
							} else {
								// 将学生做题的是否正确标识存起，否则删除 可能修改答案
								isRight = 0;
								img_result
										.setBackgroundResource(R.drawable.exercise_result_cry);
								tv_result.setTextColor(Color.rgb(221, 97, 71));

								// With two options, a wrong tap means the other option is correct.
								// Tapping "TRUE" wrongly shows "正确答案：x".
								if (selectLists.get(position).getSelectItem().equals("TRUE")) {
									tv_result.setText("正确答案：x");
								} else if (selectLists.get(position).getSelectItem().equals("FALSE")) {
									tv_result.setText("正确答案：√");
								}
								resultRelativeLayout.setVisibility(View.VISIBLE);
							}
							// 将该选项标示成学生答案，其他全部为false
							for (int i = 0; i < isDoWorks.length; i++) {
								if (i == position) {
									isDoWorks[i] = true;
								} else {
									isDoWorks[i] = false;
								}
							}
							isWork = true;
						}

						// StuDoWork hides the result and saves the chosen sort and isRight on
						// every tap. reDone saves only while the question is unfinished, then
						// marks it finished so later taps do not save again.
						if (type.equals("StuDoWork")) {
							// 保存学生答案
							resultRelativeLayout
									.setVisibility(View.INVISIBLE);

							QuestionUtil.SaveStuAnswer(context, smallQuestion,
									selectLists.get(position).getSort(), isRight);
						}else if (type.equals("reDone")) {// 重做
							
							if (!smallQuestion.isFinish()) {
								QuestionUtil.SavaReDoAnswer(context, smallQuestion.getQuestionID(), isRight);
								smallQuestion.setFinish(true);
							}
						}

						// Rebinds every row so the highlight moves to the newly chosen option.
						notifyDataSetChanged();

					}
				});
			}

			return convertView;
		}
	}

	/**
	 * Caches a row's background and icon views for recycled grid rows.
	 */
	class GridHolder {
		boolean isOnClik, isSelect;
		ImageView seletImg;
		ImageView seletlog;
	}

	@Override
	public void onPageChange() {
		// Only audio questions stop the shared player when the page changes.
		if (question.getQuestionModel().equals("M7")) {
			MediaPlayerUtil.stop();
		}
		
	}

	@Override
	public boolean onResult() {
		// The adapter sets the finish flag when it loads a stored answer or saves a redo answer.
		return smallQuestion.isFinish();
	}

	@Override
	public void onState(boolean isStay) {
		// The base class's reduction() runs first, then the stay flag is stored for the audio
		// prepared listener to check.
		reduction();//数据恢复到原来的状态
		setStay(isStay);
	}

}
