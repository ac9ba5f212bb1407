/*
 * Builds one page of a multi-part single-choice question: a header with title, picture, audio
 * button and result area, and a ListView whose rows each show one small question with a grid of
 * its options. The constructor first inflates and binds the views, then fills them from the
 * Question bean in Logic, then creates the Handler that plays the small questions' audio in
 * sequence. Selection, done and answer flags live on the shared Question objects. Row click
 * listeners change those flags, rebuild the answer summary and redraw the list. The type string
 * picks the mode: answering, reviewing, or showing wrong rates.
 */
package com.zalrino.sunnytask.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.king.syslearning.R;
import com.zalrino.sunnytask.activity.S_TaskDetailActivity;
import com.zalrino.sunnytask.adapter.QuesType5Adapter;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.myview.BorderImageView;
import com.zalrino.sunnytask.myview.FrameView;
import com.zalrino.sunnytask.myview.MyGridView;
import com.zalrino.sunnytask.utils.DateDiff;
import com.zalrino.sunnytask.utils.ImageUtil;
import com.zalrino.sunnytask.utils.MediaPlayerUtil;
import com.zalrino.sunnytask.utils.QuestionUtil;
import com.zalrino.sunnytask.utils.Toast_Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选多题
 */

public class QuesType5Holder extends QuesBaseHolder implements OnPublicBackResultListioner,OnViewPagerListioner {
	private ListView listview;
	private ListAdapter listAdapter;
	int OnItemClickPosition;
	/**
	 * Read in the detail modes right after a row's grid is built, so that grid can be refreshed
	 * once the stored answers are marked.
	 */
	private QuesType5Adapter type7Or8Or9Or16Adapter;
	private TextView title;
	private RelativeLayout titleLayout;

	private BorderImageView picture;
	private TextView description_content;
	int defaultDescripLine = 1;
	int maxDescripLine = 12;
	float tiny = 0.245f;

	private final String TAG = "QuesType5Holder";

	private LayoutInflater inflater;
	/**
	 * The multi-part question on this page; its small questions back the list rows, and every mode
	 * reads and writes their flags.
	 */
	private Question pages;
	/**
	 * Compared against the literals used below; for any other value no click listener is attached
	 * and the result area stays hidden.
	 */
	private String type;

	/**
	 * Zero-based page index; with position 2 and maxPagesSize 10 the title ends in "(3/10)".
	 */
	int position;
	int maxPagesSize;

	// 图片工具类
	private ImageUtil utils;

	/**
	 * Holds one audio URL per small question in list order, filled in Logic and played by the
	 * handler at playingIndex.
	 */
	private List<String> playerList;

	private Handler handler;
	int playingIndex = 0;

	/**
	 * Order matters: initialize must run before Logic, because Logic uses the views found there;
	 * MediaPlayerHandler must run before any message is sent.
	 */
	public QuesType5Holder(Context context, Question mPages, int mPosition,
						   int mMaxPagessize, String mType) {
		// Hands this holder to the task detail activity as its view-pager listener.
		S_TaskDetailActivity.setmViewPagerListioner(this);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.setContext(context);
		this.pages = mPages;
		this.type = mType;
		this.position = mPosition;
		this.maxPagesSize = mMaxPagessize;

		utils = new ImageUtil(context);

		initialize();
		Logic();
		MediaPlayerHandler();

		DateDiff.setStartTime();
	}

	/**
	 * 绑定控件
	 *
	 */
	private void initialize() {
		setContainer(inflater.inflate(R.layout.item_homework_type5, null));
		titleLayout = (RelativeLayout) getContainer().findViewById(
				R.id.relativeLayout_title);
		title = (TextView) getContainer().findViewById(R.id.description_view);

		description_content = (TextView) getContainer().findViewById(
				R.id.description_content);
		description_content.setVisibility(View.VISIBLE);

		listview = (ListView) getContainer().findViewById(
				R.id.item_homework_type5_listview);

		setPlayVoice((ImageView) getContainer().findViewById(
				R.id.imageButton_voice));

		setBackImg((ImageView) getContainer().findViewById(
				R.id.item_homework_public_backimg));
		setResult((RelativeLayout) getContainer().findViewById(
				R.id.relativeLayout_result));

		setEvaluate((ImageView) getContainer().findViewById(
				R.id.item_homework_score_type4_succeed));

		setScore((TextView) getContainer().findViewById(
				R.id.item_homework_score_type4_score_text));

		// Hides the result area until one of the modes below chooses to show it.
		ResultGone();

	}

	/**
	 * 逻辑
	 *
	 */
	public void Logic() {
		picture = (BorderImageView) getContainer().findViewById(
				R.id.imageView_pic);
		picture.setVisibility(View.VISIBLE);

		description_content.setText(pages.getQuestionTitle());
		
		utils.selectImageSourceDisplay2(picture, pages.getQuestionID(),
				pages.getImgUrl());

		listAdapter = new ListAdapter(getContext(), pages.getSmallQuestions());
		listview.setAdapter(listAdapter);

		// 语音播放回调方法
		setmOnPublicBackResultListioner(this);

		// For example, position 0, title "Read" and 5 pages give "1、Read(1/5)".
		title.setText((position + 1) + "、" + pages.getQuestionTitle() + "("
				+ (position + 1) + "/" + maxPagesSize + ")");

		 playerList = new ArrayList<String>(pages.getSmallQuestions().size());

		for (int j = 0; j < pages.getSmallQuestions().size(); j++) {
			playerList.add(pages.getSmallQuestions().get(j).getMp3Url());
		}

		int i;
		// The stored answer is a 1-based option number held as text, so "2" selects option index
		// 1. It is applied only when an option is flagged as the answer; if several are flagged,
		// the same index is selected again.
		if (type.equals("StuDoWork")) {
			// 学生已作答时才标记其选中项
			for (i = 0; i < pages.getSmallQuestions().size(); i++) {
				for (int j = 0; j < pages.getSmallQuestions().get(i)
						.getSelectList().size(); j++) {
					if (pages.getSmallQuestions().get(i).getStuAnswer() != null) {
						if (1 == pages.getSmallQuestions().get(i)
								.getSelectList().get(j).getIsAnswer()) {
							pages.getSmallQuestions().get(i).getSelectList()
									.get(Integer.parseInt(pages.getSmallQuestions()
											.get(i).getStuAnswer().getAnswer()) - 1)
									.setSelect(true);
						}
					}

				}
			}
		}

		// Each small question appends the getABCDEFG value for its sort, then its wrong rate and
		// "% ", after the "错误率：" prefix.
		if (type.equals("hightWrongLook")) {
			getResult().setVisibility(View.VISIBLE);
			getEvaluate().setBackgroundResource(
					R.drawable.exercise_result_cry);

			StringBuffer sb = new StringBuffer();
			sb.append("错误率：");
			for (i = 0; i < pages.getSmallQuestions().size(); i++) {
				sb.append(QuestionUtil.getABCDEFG(
						pages.getSmallQuestions().get(i).getSort())
						+ pages.getSmallQuestions().get(i).getWrongRate()
						+ "% ");
			}
			getScore().setText(sb);
		}

	}

	@Override
	public void onPageChange() {
		reduction();
	}

	@Override
	public void onMediaPlayer() {
		// Plays the page's main audio when the page asks for it.
		MediaPlayer();
	}

	@Override
	public void onBack() {
	}

	/**
	 * True only when every small question is marked done; an empty list also gives true. For three
	 * items with the second not done, the loop stops at index 1 and returns false.
	 */
	@Override
	public boolean onResult() {
		boolean flag = true;
		for (int i = 0; i < pages.getSmallQuestions().size(); i++) {
			if (!pages.getSmallQuestions().get(i).isDone()) {
				flag = false;
				break;
			}
		}
		return flag;
	}

	/**
	 * Attaches the frame animation to the voice button, starts streaming the page's mp3, then
	 * installs prepared, error and completion listeners on the shared player instance.
	 */
	public void MediaPlayer() {
		FrameView.getInstance(getPlayVoice(), getContext());
		// 播放资源
		MediaPlayerUtil
				.playFromIntenet(getContext(), pages.getMp3Url());
		MediaPlayerUtil.getInstance().setOnPreparedListener(
				new OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {

						// The stay flag comes from onState; when it is set, the prepared stream is
						// stopped instead of started.
						if (!isStay()) {
							FrameView.start();
							mp.start();
						} else {
							mp.stop();
						}
					}
				});
		MediaPlayerUtil.getInstance().setOnErrorListener(
				new OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						mp.stop();
						FrameView.stop();
						getPlayVoice()
								.setBackgroundResource(
										R.drawable.voice_img3);
						Toast_Util.ToastString(getContext(),
								"播放音频URL出错");
						// The error listener is cleared after its first call. Returning false lets
						// MediaPlayer go on to call the completion listener as well.
						MediaPlayerUtil.getInstance().setOnErrorListener(null);
						return false;
					}
				});
		MediaPlayerUtil.getInstance().setOnCompletionListener(
				new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						FrameView.stop();
						getPlayVoice().setBackgroundResource(
								R.drawable.voice_img3);
					}
				});
	}

	/**
	 * Chains the small questions' audio. Each message plays playerList at playingIndex, and its
	 * completion raises the index and posts the same message code again. With three URLs, indexes
	 * 0, 1 and 2 play, then the fourth message finds index 3 and resets to 0 without playing.
	 */
	private void MediaPlayerHandler() {

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 17895748:

						if (pages.getSmallQuestions().size() > playingIndex) {
							MediaPlayerUtil
									.playFromIntenet(getContext(), playerList
											.get(playingIndex).toString());

							MediaPlayerUtil.getInstance()
									.setOnCompletionListener(
											new OnCompletionListener() {

												@Override
												public void onCompletion(MediaPlayer mp) {
													playingIndex++;

													Log.e(TAG, "开始播放第    " + (playingIndex +
															1) + "  条音频");

													handler.sendEmptyMessage(17895748);

													// Cleared after one use, so the next message
													// installs a fresh listener for the next clip.
													MediaPlayerUtil.getInstance().setOnCompletionListener(null);
												}
											});
						} else {
							playingIndex = 0;
						}

						break;

					default:
						break;
				}

			}
		};
	}

	/**
	 * Calls reduction first, then stores the stay flag that the prepared listener checks.
	 */
	@Override
	public void onState(boolean stay) {
		reduction();
		setStay(stay);
	}

	/**
	 * ListView的adapter
	 */
	class ListAdapter extends BaseAdapter {

		private List<Question> selections;
		private Context context;

		public ListAdapter(Context context, List<Question> selections) {

			this.context = context;
			this.selections = selections;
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
			return position;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		/**
		 * Reuses the row views through the holder tag, binds a new option grid, and sets up the
		 * row by mode. Answering modes get a click listener; detail modes mark the stored answers
		 * and fill the result area.
		 */
		@Override
		public View getView(final int listPosition, View convertView, ViewGroup parent) {

			ViewHolder_List viewHolder_List;
			if (convertView == null) {
				viewHolder_List = new ViewHolder_List();
				convertView = inflater.inflate(R.layout.item_homework_type5_listview, null);
				viewHolder_List.tv_sotr = (TextView) convertView.findViewById(R.id.item_homework_type5_listview_sort);
				viewHolder_List.selects = (MyGridView) convertView.findViewById(R.id.item_homework_type5_listview_gridView_selects);
				// A transparent selector removes the grid's default press highlight.
				viewHolder_List.selects.setSelector(new ColorDrawable(0));
				System.out.println("listview当前是" + listPosition);
				convertView.setTag(viewHolder_List);
			} else {
				viewHolder_List = (ViewHolder_List) convertView.getTag();
			}


			// A fresh grid adapter is built on every bind, so a recycled row never shows another
			// row's options. The field keeps only the most recently bound one.
			type7Or8Or9Or16Adapter = new QuesType5Adapter(getContext(), pages.getUnitID(), pages.getSmallQuestions().get(listPosition).getSelectList(), type);
			viewHolder_List.selects.setAdapter(type7Or8Or9Or16Adapter);

			// The row text gets a "{n}  " prefix, and each literal "/n" becomes a real line break,
			// so "a/nb" shows on two lines.
			viewHolder_List.tv_sotr.setText("{" + (listPosition + 1) + "}  " + pages.getSmallQuestions().get(listPosition).getQuestionContent().replaceAll("/n", "\n"));


			if (type.equals("Exercise") || type.equals("StuDoWork")
					|| type.equals("reDone")) {

				viewHolder_List.selects.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int gridViewPosition, long arg3) {

							System.out.println("listview当前选中的是" + listPosition);
							System.out.println("GridView当前选中的是" + gridViewPosition);

						// A small question whose layoutClickable flag is set ignores taps.
						// Otherwise its options are cleared and the tapped one is selected.
						// Exercise mode then sets the flag, so only the first pick counts. reDone
						// leaves the flag unset, so the answer can be changed.
						if (type.equals("Exercise") || type.equals("reDone")) {


							if (!pages.getSmallQuestions()
									.get(listPosition)
									.isLayoutClickable()) {
								for (int i = 0; i < pages
										.getSmallQuestions()
										.get(listPosition)
										.getSelectList().size(); i++) {

									pages.getSmallQuestions()
											.get(listPosition)
											.getSelectList().get(i)
											.setSelect(false);

								}
								if (type.equals("Exercise")) {
									for (int j = 0; j < pages.getSmallQuestions()
											.get(listPosition)
											.getSelectList().size(); j++) {
										pages.getSmallQuestions()
												.get(listPosition)
												.setLayoutClickable(true);
									}
								}

								pages.getSmallQuestions()
										.get(listPosition)
										.getSelectList().get(gridViewPosition)
										.setSelect(true);
							} else {
								return;
							}
							// Redraws the rows so the new selection shows before the summary is
							// built.
							ListAdapter.this.notifyDataSetChanged();
							// For each small question, records the sort of the selected option and
							// the sort of the option flagged as correct. A selected value of 0 is
							// later treated as unanswered.
							List<selectAnswer> answerList = new ArrayList<selectAnswer>(
									pages.getSmallQuestions().size());
							for (int j = 0; j < pages.getSmallQuestions()
									.size(); j++) {
								selectAnswer sa = new selectAnswer();
								for (int k = 0; k < pages
										.getSmallQuestions()
										.get(j).getSelectList().size(); k++) {
									if (pages.getSmallQuestions()
											.get(j).getSelectList()
											.get(k).isSelect()) {
										sa.setSelectAnswer(pages.getSmallQuestions()
												.get(j).getSelectList()
												.get(k).getSort());
									}
									if (1 == pages.getSmallQuestions()
											.get(j).getSelectList()
											.get(k).getIsAnswer()) {
										sa.setIsAnswer(pages.getSmallQuestions()
												.get(j).getSelectList()
												.get(k).getSort());
									}
								}
								answerList.add(sa);
							}

							// rightSize counts items whose selection matches the correct sort. sb
							// lists each item's number and correct answer, green when right and
							// red when wrong. With three items right on 1 and 3, rightSize is 2
							// and item 2 is red.
							boolean unfinished = false;
							int rightSize = 0;
							StringBuffer sb = new StringBuffer();
							sb.append("<font color=red>正确答案:</font>");
							for (int m = 0; m < answerList.size(); m++) {
								if (0 == answerList.get(m).getSelectAnswer()) {
									unfinished = true;
									System.out.println("第" + m + "道题未完成");
								}
								if (answerList.get(m).getIsAnswer() == answerList
										.get(m).getSelectAnswer()) {
									rightSize++;
									sb.append("<font color=#64A935>" + (m + 1)
											+ "."
											+ QuestionUtil
											.getABCDEFG(answerList
													.get(m)
													.getIsAnswer())
											+ " </font>");
								} else {
									sb.append("<font color=red>"
											+ (m + 1)
											+ "."
											+ QuestionUtil
											.getABCDEFG(answerList
													.get(m)
													.getIsAnswer())
											+ " </font>");
								}
							}
							pages.getSmallQuestions().get(listPosition)
									.setDone(true);
							System.out.println(sb.toString());
							// The result is shown and the work marked OK only once every small
							// question has a selection. In reDone mode the outcome is also saved:
							// 1 when every item is right, otherwise 0.
							if (!unfinished) {
								pages.setQuestionWorkOK(true);
								if (type.equals("reDone")) {
									if (rightSize == pages
											.getSmallQuestions()
											.size()) {
										QuestionUtil
												.SavaReDoAnswer(
														getContext(),
														pages.getQuestionID(),
														1);
									} else {
										QuestionUtil
												.SavaReDoAnswer(
														getContext(),
														pages.getQuestionID(),
														0);
									}
								}
								getResult().setVisibility(
										View.VISIBLE);
								if (rightSize == pages
										.getSmallQuestions()
										.size()) {
									getScore()
											.setText(
													context.getResources().getString(
															R.string.tis_answer_true));
									getEvaluate()
											.setBackgroundResource(
													R.drawable.exercise_result_smile);
								} else {
									getScore().setText(
											Html.fromHtml(sb
													.toString()));
									getEvaluate().setBackgroundResource(
											R.drawable.exercise_result_cry);
								}
							}
						} else if (type.equals("StuDoWork")) {
							pages.getSmallQuestions().get(listPosition)
									.setDone(true);

							int IsRight = 0;
							for (int i = 0; i < pages.getSmallQuestions()
									.get(listPosition).getSelectList()
									.size(); i++) {
								pages.getSmallQuestions().get(listPosition)
										.getSelectList().get(i)
										.setSelect(false);

								if (1 == pages.getSmallQuestions()
										.get(listPosition).getSelectList()
										.get(i).getIsAnswer()) {
									if (pages.getSmallQuestions()
											.get(listPosition)
											.getSelectList().get(i)
											.getSort() == pages
											.getSmallQuestions()
											.get(listPosition)
											.getSelectList()
											.get(gridViewPosition)
											.getSort()) {
										IsRight = 1;
									}
								}
							}

							pages.getSmallQuestions().get(listPosition)
									.getSelectList().get(gridViewPosition)
									.setSelect(true);

							ListAdapter.this.notifyDataSetChanged();
							QuestionUtil
									.SaveStuAnswer(
											getContext(),
											pages.getSmallQuestions().get(listPosition),
											pages.getSmallQuestions()
													.get(listPosition)
													.getSelectList()
													.get(gridViewPosition)
													.getSort(), IsRight);
							DateDiff.setStartTime();
						}

					}
				});
			}

			// In the detail modes, every bind marks every small question's stored answer, using
			// the same 1-based rule as Logic.
			if (type.equals("StuDetails") || type.equals("TeaDetail")) {

				int i;
				for (int j = 0; j < pages.getSmallQuestions().size(); j++) {
					for (int k = 0; k < pages.getSmallQuestions().get(j)
							.getSelectList().size(); k++) {
						if (1 == pages.getSmallQuestions().get(j)
								.getSelectList().get(k).getIsAnswer()) {
							if (pages.getSmallQuestions().get(j).getStuAnswer() != null) {
								pages.getSmallQuestions().get(j).getSelectList()
										.get(Integer.parseInt(pages.getSmallQuestions()
												.get(j).getStuAnswer().getAnswer()) - 1)
										.setSelect(true);
							}
						}
					}
				}

				// Despite its name, isRight turns true when any small question is unanswered, or
				// when its stored isRight differs from the correct option's isAnswer value of 1.
				// It stays false only when all are answered correctly.
				boolean isRight = false;
				StringBuffer sb = new StringBuffer();
				sb.append("<font color=red>正确答案:</font>");
				for (i = 0; i < pages.getSmallQuestions().size(); i++) {

					if (pages.getSmallQuestions().get(i).getStuAnswer() != null) {
						for (int j = 0; j < pages.getSmallQuestions().get(i)
								.getSelectList().size(); j++) {
							if (1 == pages.getSmallQuestions().get(i)
									.getSelectList().get(j).getIsAnswer()) {
								if (pages.getSmallQuestions().get(i)
										.getStuAnswer().getIsRight() == pages
										.getSmallQuestions().get(i).getSelectList()
										.get(j).getIsAnswer()) {
									sb.append("<font color=#64A935>"
											+ (i + 1)
											+ "."
											+ QuestionUtil
											.getABCDEFG(pages
													.getSmallQuestions()
													.get(i)
													.getSelectList()
													.get(j)
													.getSort())
											+ " </font>");
								} else {
									isRight = true;
									sb.append("<font color=red>"
											+ (i + 1)
											+ "."
											+ QuestionUtil
											.getABCDEFG(pages
													.getSmallQuestions()
													.get(i)
													.getSelectList()
													.get(j)
													.getSort())
											+ " </font>");
								}
							}
						}
					} else {
						isRight = true;
						for (int j = 0; j < pages.getSmallQuestions().get(i)
								.getSelectList().size(); j++) {
							if (1 == pages.getSmallQuestions().get(i)
									.getSelectList().get(j).getIsAnswer()) {
								sb.append("<font color=red>"
										+ (i + 1)
										+ "."
										+ QuestionUtil
										.getABCDEFG(pages
												.getSmallQuestions()
												.get(i)
												.getSelectList()
												.get(j)
												.getSort())
										+ " </font>");
							}
						}

					}
				}

				// When all are correct, TeaDetail shows "√" and other detail modes show the
				// answer-true string with the smile image. Otherwise the colored HTML list of
				// correct answers and the cry image are shown.
				if (!isRight) {
					if (type.equals("TeaDetail")) {
						getScore().setText("√");
					} else {
						getScore().setText(
								context.getResources().getString(
										R.string.tis_answer_true));
					}

					getEvaluate()
							.setBackgroundResource(
									R.drawable.exercise_result_smile);
				} else {
					getScore().setText(
							Html.fromHtml(sb
									.toString()));
					getEvaluate().setBackgroundResource(
							R.drawable.exercise_result_cry);
				}

				// Refreshes the grid just bound, so the selections marked above appear in this
				// row.
				type7Or8Or9Or16Adapter.notifyDataSetChanged();
				getResult().setVisibility(View.VISIBLE);
				convertView.setClickable(false);

			}
			return convertView;
		}

	}

	/**
	 * Stored in each row's tag, so recycled rows reuse the sort text and option grid without
	 * another findViewById.
	 */
	class ViewHolder_List {
		TextView tv_sotr;
		MyGridView selects;
	}

}
