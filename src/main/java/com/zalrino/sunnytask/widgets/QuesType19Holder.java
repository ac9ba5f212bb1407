/*
 * Builds one page for a group of true/false small questions. A WebView shows the shared question
 * HTML, and a ListView holds one row per small question, each with a GridView of options fed by
 * QuesType19Adapter. The type string picks the mode. Exercise and reDone grade the whole group
 * once every small question has a choice, StuDoWork saves each choice as it is tapped, StuDetails
 * and TeaDetail replay stored answers with a summary, and hightWrongLook shows wrong rates. All
 * modes read and write selection state directly on the Question objects, and notifyDataSetChanged
 * redraws the rows from that state.
 */
package com.zalrino.sunnytask.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.king.syslearning.R;
import com.zalrino.sunnytask.activity.S_TaskDetailActivity;
import com.zalrino.sunnytask.adapter.QuesType19Adapter;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.utils.DateDiff;
import com.zalrino.sunnytask.utils.QuestionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor registers this holder as the activity's view-pager listener, and Logic registers
 * it as the back-result listener, so the caller can ask onResult whether the page is finished.
 */
public class QuesType19Holder extends QuesBaseHolder implements
		OnPublicBackResultListioner, OnViewPagerListioner {

	private TextView title;
	private ListView listview;
	private ListAdapter listAdapter;
	/**
	 * The question group on this page; its small questions and their option lists hold all
	 * selection, done and lock state that the adapters draw.
	 */
	private Question pages;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Compared by exact equality; a value that matches no branch shows the question with no tap
	 * handling and no result panel.
	 */
	private String type;
	/**
	 * Zero-based page index; the title adds one, so index 2 of 5 pages reads as 3、title(3/5).
	 */
	int position;
	int maxPagesSize;
	private RelativeLayout titleLayout;
	int defaultDescripLine = 1;
	int maxDescripLine = 12;
	float tiny = 0.245f;
	/**
	 * Replaced on every getView call, so it refers only to the adapter of the row bound most
	 * recently.
	 */
	private QuesType19Adapter type7Or8Or9Or16Adapter;
	int OnItemClickPosition;
	private WebView webView;
	private ScrollView scrollView;

	/**
	 * Order matters here: the inflater and context must be set before initialize inflates the
	 * layout, and initialize must find the views before Logic fills them. DateDiff.setStartTime
	 * runs last, after the page is built.
	 */
	public QuesType19Holder(Context context, Question mPages, int mPosition,
			int mMaxPagessize, String mType) {

		super();
		S_TaskDetailActivity.setmViewPagerListioner(this);
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContext(context);
		pages = mPages;
		type = mType;
		position = mPosition;
		this.context = context;
		maxPagesSize = mMaxPagessize;
		initialize();
		Logic();
		DateDiff.setStartTime();
	}

	private void initialize() {
		// Inflated without a parent, so the root's own layout_ attributes are not applied at this
		// point.
		setContainer(inflater.inflate(R.layout.item_homework_type19, null));
		titleLayout = (RelativeLayout) getContainer().findViewById(
				R.id.relativeLayout_title);
		title = (TextView) getContainer().findViewById(R.id.description_view);
		listview = (ListView) getContainer().findViewById(
				R.id.item_homework_type19_listview);
		scrollView = (ScrollView) getContainer().findViewById(
				R.id.item_homework_type19_scrollview);
		webView = (WebView) getContainer().findViewById(
				R.id.item_homework_type19_scrollview_wv);
		setBackImg((ImageView) getContainer().findViewById(
				R.id.item_homework_public_backimg));
		setResult((RelativeLayout) getContainer().findViewById(
				R.id.relativeLayout_result));
		setEvaluate((ImageView) getContainer().findViewById(
				R.id.item_homework_score_type4_succeed));

		setScore((TextView) getContainer().findViewById(
				R.id.item_homework_score_type4_score_text));

		// The result panel starts hidden. Only hightWrongLook, a fully answered Exercise or reDone
		// group, and the two detail modes make it visible.
		ResultGone();

	}

	public void Logic() {
		
		// Base and history URLs are null; getHtmlData wraps the content so its images fit the
		// screen width.
		webView.loadDataWithBaseURL(null, getHtmlData(pages.getQuestionContent()), "text/html",

				"utf-8", null);

		listAdapter = new ListAdapter(getContext(), pages.getSmallQuestions());
		listview.setAdapter(listAdapter);
		setmOnPublicBackResultListioner(this);
		title.setText((position + 1)
				+ "、"
				+ pages.getQuestionTitle()
				+ "("
				+ (position + 1)
				+ "/"
				+ maxPagesSize
				+ ")");

		// For each small question with a stored answer, the answer is parsed as a one-based option
		// number, so an answer of 2 selects index 1. The selection is set once per option flagged
		// as the answer, which has the same effect as setting it once, and nothing is restored if
		// no option is flagged. A non-numeric stored answer throws NumberFormatException.
		if (type.equals("StuDoWork")) {

			// restore the student's saved answers
			for (int i = 0; i < pages.getSmallQuestions().size(); i++) {
				for (int j = 0; j < pages.getSmallQuestions().get(i)
						.getSelectList().size(); j++) {
					if (pages.getSmallQuestions().get(i).getStuAnswer() != null) {
						if (1 == pages.getSmallQuestions().get(i)
								.getSelectList().get(j).getIsAnswer()) {
							pages.getSmallQuestions()
									.get(i)
									.getSelectList()
									.get(Integer.parseInt(pages
											.getSmallQuestions().get(i)
											.getStuAnswer().getAnswer()) - 1)
									.setSelect(true);
						}
					}
				}
			}
		}
		// Builds one entry per small question: the label QuestionUtil.getABCDEFG gives for its
		// sort, then its wrong rate and a percent sign. This mode always shows the sad icon.
		if (type.equals("hightWrongLook")) {
			getResult().setVisibility(View.VISIBLE);
			getEvaluate().setBackgroundResource(R.drawable.exercise_result_cry);
			StringBuffer sb = new StringBuffer();
			sb.append("错误率：");
			for (int i = 0; i < pages.getSmallQuestions().size(); i++) {
				sb.append(QuestionUtil.getABCDEFG(pages.getSmallQuestions()
						.get(i).getSort())
						+ pages.getSmallQuestions().get(i).getWrongRate()
						+ "% ");
			}
			getScore().setText(sb);
		}
	}

	/**
	 * Wraps the body in a full page. The viewport meta turns off zoom, and the style caps images
	 * at 100% width, so wide images scale down instead of forcing sideways scrolling.
	 */
	private String getHtmlData(String bodyHTML) 

	{
		String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>";
		return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
		
	}

	/**
	 * One row per small question. The row count comes from the list captured when Logic ran, while
	 * each row reads its content through pages.getSmallQuestions().
	 */
	class ListAdapter extends BaseAdapter {
		private Context context;
		private List<Question> selections;
		/**
		 * Guards the single extra refresh in the detail modes. Without it, each getView would call
		 * notifyDataSetChanged again and the list would rebind without end.
		 */
		private boolean detailNotified;

		public ListAdapter(Context context, List<Question> mSelections) {
			this.context = context;
			selections = mSelections;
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

		/**
		 * Rows report as disabled, so the ListView ignores taps on them; choices come only through
		 * each row's GridView.
		 */
		@Override
		public boolean areAllItemsEnabled() {

			return false;
		}

		@Override
		public boolean isEnabled(int position) {

			return false;
		}

		@Override
		public View getView(int listPosition, View convertView, ViewGroup parent) {
			// Uses the view holder pattern: the first bind of a row inflates it and caches its
			// views in the tag, and later binds of a recycled row reuse them.
			final ViewHolder_List viewHolder_List;
			if (convertView == null) {
				viewHolder_List = new ViewHolder_List();
				convertView = inflater.inflate(R.layout.item_homework_type19_listview,
						null);
				viewHolder_List.tv_sotr = (TextView) convertView
						.findViewById(R.id.item_homework_type19_listview_sort_title);
				viewHolder_List.selects = (GridView) convertView
						.findViewById(R.id.item_homework_type19_listview_gridView_selects);
				// A transparent selector hides the GridView's default press highlight, so only
				// QuesType19Adapter's own drawing shows the chosen option.
				viewHolder_List.selects.setSelector(new ColorDrawable(
						Color.TRANSPARENT));
				System.out.println("listview当前是" + listPosition);
				convertView.setTag(viewHolder_List);
			} else {
				viewHolder_List = (ViewHolder_List) convertView.getTag();
			}

			// A fresh adapter is built on every bind, including binds of recycled rows, so each
			// GridView always shows the options of the small question at listPosition.
			type7Or8Or9Or16Adapter = new QuesType19Adapter(getContext(),
					pages.getUnitID(), pages.getSmallQuestions()
							.get(listPosition).getSelectList(), type);
			viewHolder_List.selects.setAdapter(type7Or8Or9Or16Adapter);
			// Literal /n sequences in the content become real line breaks.
			viewHolder_List.tv_sotr.setText("(" + (listPosition + 1) + ")  "
					+ pages.getSmallQuestions().get(listPosition)
							.getQuestionContent().replaceAll("/n", "\n"));

			// The listener is set again on every bind and captures listPosition, so a recycled row
			// reports taps for the small question it now shows.
			if (type.equals("Exercise") || type.equals("StuDoWork")
					|| type.equals("reDone")) {
				viewHolder_List.selects
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int gridViewPosition, long id) {
								System.out.println("listview当前选中的是"
										+ listPosition);
								System.out.println("GridView当前选中的是"
										+ gridViewPosition);
								if ((type.equals("Exercise") || type
										.equals("reDone"))) {

									// isLayoutClickable works as a lock. In Exercise the first tap
									// sets it, so later taps on that small question are ignored.
									// reDone never sets it, so choices can change and the group is
									// graded again.
									if (!pages.getSmallQuestions()
											.get(listPosition)
											.isLayoutClickable()) {

										for (int j = 0; j < pages
												.getSmallQuestions()
												.get(listPosition)
												.getSelectList().size(); j++) {
											pages.getSmallQuestions()
													.get(listPosition)
													.getSelectList().get(j)
													.setSelect(false);
										}

										if (!type.equals("reDone")) {
											for (int i = 0; i < pages
													.getSmallQuestions()
													.get(listPosition)
													.getSelectList().size(); i++) {
												pages.getSmallQuestions()
														.get(listPosition)
														.setLayoutClickable(
																true);
											}
										}
										pages.getSmallQuestions()
												.get(listPosition)
												.getSelectList()
												.get(gridViewPosition)
												.setSelect(true);
										listAdapter.notifyDataSetChanged();

										// Collects, for each small question, the sort of the
										// selected option and the sort of the option flagged as
										// the answer. A selected sort of 0 counts as unanswered
										// below.
										int oksize = 0;
										List<selectAnswer> list = new ArrayList<selectAnswer>(
												pages.getSmallQuestions().size());
										for (int i = 0; i < pages
												.getSmallQuestions().size(); i++) {
											selectAnswer sa = new selectAnswer();
											for (int j = 0; j < pages
													.getSmallQuestions().get(i)
													.getSelectList().size(); j++) {
												if (pages
														.getSmallQuestions()
														.get(i)
														.getSelectList()
														.get(j)
														.isSelect()) {
													sa.setSelectAnswer(pages
															.getSmallQuestions()
															.get(i)
															.getSelectList()
															.get(j).getSort());
												}
												if (1 == pages
														.getSmallQuestions()
														.get(i)
														.getSelectList()
														.get(j).getIsAnswer()) {
													sa.setIsAnswer(pages
															.getSmallQuestions()
															.get(i)
															.getSelectList()
															.get(j).getSort());
												}
											}
											list.add(sa);
										}
										// isworkOK becomes true when any small question has no
										// selection, and the grading results are applied only
										// while it stays false.
										boolean isworkOK = false;
										StringBuffer sb = new StringBuffer();
										sb.append("<font color=red>正确答案:</font>");
										for (int i = 0; i < list.size(); i++) {
											if (list.get(i).getSelectAnswer() == 0) {
												isworkOK = true;
												System.out.println("第" + i+ "道题未完成");
											}
										}

										// Each small question is marked against its flagged
										// option. TRUE renders as √ and FALSE as x, green when
										// that option is selected and red otherwise, and oksize
										// counts the green marks. With three small questions and
										// two right choices, oksize is 2, so the sad icon and the
										// marked line are shown.
										for (int i = 0; i < pages
												.getSmallQuestions().size(); i++) {
											for (int j = 0; j < pages
													.getSmallQuestions().get(i)
													.getSelectList().size(); j++) {
												if (1 == pages
														.getSmallQuestions()
														.get(i)
														.getSelectList()
														.get(j).getIsAnswer()) {
													if (pages
															.getSmallQuestions()
															.get(i)
															.getSelectList()
															.get(j)
															.getSelectItem()
															.equals("TRUE")) {
														if (pages
																.getSmallQuestions()
																.get(i)
																.getSelectList()
																.get(j)
																.isSelect()) {
															sb.append("<font color=#64A935>"
																	+ (i + 1)
																	+ ".√  </font>");
															oksize++;
														} else {
															sb.append("<font color=red>"
																	+ (i + 1)
																	+ ".√ </font>");
														}
													} else if (pages
															.getSmallQuestions()
															.get(i)
															.getSelectList()
															.get(j)
															.getSelectItem()
															.equals("FALSE")) {
														if (pages
																.getSmallQuestions()
																.get(i)
																.getSelectList()
																.get(j)
																.isSelect()) {
															sb.append("<font color=#64A935>"
																	+ (i + 1)
																	+ ".x </font>");
															oksize++;
														} else {
															sb.append("<font color=red>"
																	+ (i + 1)
																	+ ".x </font>");
														}
													}
												}
											}
										}
										System.out.println(sb.toString());

										if (!isworkOK) {
											pages.setQuestionWorkOK(true);
											for (int i = 0; i < pages
													.getSmallQuestions().size(); i++) {
												pages.getSmallQuestions()
														.get(i)
														.setDone(true);
											}

											// reDone saves 1 for the group only when every small
											// question is right, and 0 otherwise.
											if (type.equals("reDone")) {
												if (oksize == pages
														.getSmallQuestions()
														.size()) {
													QuestionUtil
															.SavaReDoAnswer(
																	getContext(),
																	pages.getQuestionID(),
																	1);
												} else
													QuestionUtil
															.SavaReDoAnswer(
																	getContext(),
																	pages.getQuestionID(),
																	0);
											}
											getResult().setVisibility(
													View.VISIBLE);
											if (oksize == pages
													.getSmallQuestions().size()) {
												getScore()
														.setText(
																context.getResources()
																		.getString(
																				R.string.tis_answer_true));
												getEvaluate()
														.setBackgroundResource(
																R.drawable.exercise_result_smile);
											} else {
												getScore().setText(
														Html.fromHtml(sb
																.toString()));
												getEvaluate()
														.setBackgroundResource(
																R.drawable.exercise_result_cry);
											}
										}
									}
								} else if (type.equals("StuDoWork")) {
									// In StuDoWork each tap is saved at once. The small question
									// is marked done and its options cleared, and IsRight becomes
									// 1 when the tapped option's sort equals the sort of an option
									// flagged as the answer. The tapped sort and IsRight go to
									// SaveStuAnswer, and DateDiff.setStartTime is called again.
									pages.getSmallQuestions()
											.get(listPosition).setDone(true);

									int IsRight = 0;

									for (int i = 0; i < pages
											.getSmallQuestions()
											.get(listPosition).getSelectList()
											.size(); i++) {
										pages.getSmallQuestions()
												.get(listPosition)
												.getSelectList().get(i)
												.setSelect(false);
										if (1 == pages.getSmallQuestions()
												.get(listPosition)
												.getSelectList().get(i)
												.getIsAnswer()
												&& pages.getSmallQuestions()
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

									pages.getSmallQuestions()
											.get(listPosition).getSelectList()
											.get(gridViewPosition)
											.setSelect(true);
									listAdapter.notifyDataSetChanged();

									QuestionUtil.SaveStuAnswer(
											getContext(),
											pages.getSmallQuestions().get(
													listPosition),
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

			// Runs on every row bind and recomputes the summary for the whole group each time.
			// Stored selections are restored the same way Logic restores them for StuDoWork.
			if (type.equals("StuDetails") || type.equals("TeaDetail")) {
				for (int i = 0; i < pages.getSmallQuestions().size(); i++) {
					for (int j = 0; j < pages.getSmallQuestions().get(i)
							.getSelectList().size(); j++) {
						if (1 == pages.getSmallQuestions().get(i)
								.getSelectList().get(j).getIsAnswer()) {
							if (pages.getSmallQuestions().get(i).getStuAnswer() != null) {
								pages.getSmallQuestions()
										.get(i)
										.getSelectList()
										.get(Integer.parseInt(pages
												.getSmallQuestions().get(i)
												.getStuAnswer().getAnswer()) - 1)
										.setSelect(true);
							}
						}
					}
				}
				// isRight is set when some small question has a stored getIsRight other than 1 or
				// has no stored answer. The marks use that stored flag, not the current selection,
				// and a small question with no stored answer gets a red mark for its flagged
				// option.
				boolean isRight = false;
				StringBuffer sb = new StringBuffer();
				sb.append("<font color=red>正确答案:</font>");
				for (int i = 0; i < pages.getSmallQuestions().size(); i++) {
					if (pages.getSmallQuestions().get(i).getStuAnswer() != null){
						for (int j = 0; j < pages.getSmallQuestions().get(i)
								.getSelectList().size(); j++) {

							if (1 == pages.getSmallQuestions().get(i)
									.getSelectList().get(j).getIsAnswer()) {
								if (1 != pages.getSmallQuestions().get(i)
										.getStuAnswer().getIsRight()) {
									isRight = true;
								}
								if (pages.getSmallQuestions().get(i)
										.getSelectList().get(j)
										.getSelectItem().equals("TRUE")) {
									if (1 == pages.getSmallQuestions().get(i)
											.getStuAnswer().getIsRight()) {
										sb.append("<font color=#64A935>"
												+ (i + 1) + ".√  </font>");
									} else {
										sb.append("<font color=red>" + (i + 1)
												+ ".√ </font>");
									}
								} else if (pages.getSmallQuestions().get(i)
										.getSelectList().get(j)
										.getSelectItem().equals("FALSE")) {
									if (1 == pages.getSmallQuestions().get(i)
											.getStuAnswer().getIsRight()) {
										sb.append("<font color=#64A935>"
												+ (i + 1) + ".x </font>");
									} else {
										sb.append("<font color=red>" + (i + 1)
												+ ".x </font>");
									}
								}
							}
						}
					}else {
						isRight =true;
						for (int j = 0; j < pages.getSmallQuestions().get(i)
								.getSelectList().size(); j++) {
							if (1 == pages.getSmallQuestions().get(i)
									.getSelectList().get(j).getIsAnswer()) {
								if (pages.getSmallQuestions().get(i)
										.getSelectList().get(j)
										.getSelectItem().equals("TRUE")) {
									sb.append("<font color=red>" + (i + 1)
											+ ".√ </font>");
								} else if (pages.getSmallQuestions().get(i)
										.getSelectList().get(j)
										.getSelectItem().equals("FALSE")) {
									sb.append("<font color=red>" + (i + 1)
											+ ".x </font>");
								}
							}
						}
					}
				}

				// With no wrong answers, TeaDetail shows a bare √ while StuDetails shows the
				// tis_answer_true text.
				if (!isRight) {
					if (type.equals("TeaDetail")) {
						getScore().setText("√");
					} else {
						getScore().setText(context.getResources().getString(R.string.tis_answer_true));
					}
					getEvaluate().setBackgroundResource(R.drawable.exercise_result_smile);
				} else {
					getScore().setText(Html.fromHtml(sb.toString()));
					getEvaluate().setBackgroundResource(R.drawable.exercise_result_cry);
				}

				// One extra refresh after the first detail bind redraws the options whose
				// selections were just restored.
				if (!detailNotified) {
					detailNotified = true;
					notifyDataSetChanged();
				}
				getResult().setVisibility(View.VISIBLE);
				convertView.setClickable(false);
				return convertView;
			}
			return convertView;
		}
	}

	/**
	 * Holds a row's cached views. It is stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder_List {
		GridView selects;
		TextView tv_sotr;

	}

	@Override
	public void onMediaPlayer() {

	}

	@Override
	public void onBack() {

	}

	@Override
	public boolean onResult() {
		// Returns true only when every small question is marked done, and true for an empty group.
		// Exercise and reDone mark all of them done only after a full grading, StuDoWork marks
		// each one as it is tapped, and the other modes never mark them.
		boolean accomplish = true;
		for (int i = 0; i < pages.getSmallQuestions().size(); i++) {
			if (!pages.getSmallQuestions().get(i).isDone()) {
				accomplish = false;
				break;
			}
		}
		return accomplish;
	}

	@Override
	public void onPageChange() {

	}

	@Override
	public void onState(boolean state) {
	}
}
