/*
 * Runs one matching question: each entry of myList supplies both an image, tagged with a sort
 * number, and a blank, tagged with content, and inputList mirrors myList by index. The student
 * taps a blank to focus it, then taps an image to write that image's sort into the focused blank,
 * and focus moves on to the next blank. The type string picks the mode: StuDoWork saves every tap
 * through submitAnswer, reDone and Exercise submit once through submitReDone after all blanks are
 * filled, and StuDetails and TeaDetail only show the result. The holder registers itself as the
 * activity's page listener, and the shared DateDiff timer feeds both tap gating and the time sent
 * with each save.
 */
package com.zalrino.sunnytask.widgets;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.king.percent.support.PercentLinearLayout;
import com.king.percent.support.PercentRelativeLayout;
import com.king.syslearning.R;
import com.zalrino.sunnytask.activity.S_TaskDetailActivity;
import com.zalrino.sunnytask.adapter.S_ListItemAdapter;
import com.zalrino.sunnytask.application.S_MyApplication;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.bean.QuestionTypes;
import com.zalrino.sunnytask.bean.S_M16_InputBean;
import com.zalrino.sunnytask.callback.S_NetworkCallBack;
import com.zalrino.sunnytask.config.Config;
import com.zalrino.sunnytask.utils.DateDiff;
import com.zalrino.sunnytask.utils.MediaPlayerUtil;
import com.zalrino.sunnytask.utils.S_MyHttpUtils;
import com.zalrino.sunnytask.utils.S_MyLog;
import com.zalrino.sunnytask.utils.S_StringUtils;
import com.zalrino.sunnytask.utils.S_XUtilsNetwork;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class QuesType16Holder extends QuesBaseHolder implements View.OnClickListener, OnViewPagerListioner {

	private ImageAdapter imageAdapter;
	private InputAdapter inputAdapter;
	private List<Question> myList;
	private int position;
	private String type;
	/**
	 * Set by updateAdapter just before submitAnswer reads it, together with StuAnswer.
	 */
	private int IsRight;
	private int questionCout;
	private Question question;
	private Context context;
	private LayoutInflater inflater;
	// 第二次保存答案用到的
	private boolean reDone = true;
	private String StuAnswer = "";
	/**
	 * Filled in by updateAdapter from the question whose blank answer matches the blank just
	 * filled; if none matches, it keeps the value from the previous tap.
	 */
	private String questionId;
	private ImageView item_homework_score_type4_succeed;
	private TextView item_homework_score_type4_score_text;
	private TextView title;// 题目内容
	private PercentRelativeLayout relativeLayout_result;
	private GridView m16_gv_image;// 展示图片
	private GridView m16_gv_input;// 填空框
	
	/**
	 * One bean per myList entry at the same index; type "1" marks the focused blank, sort holds
	 * the image sort the student chose, and realAnswer holds the expected sort.
	 */
	private List<S_M16_InputBean> inputList = null;

	/**
	 * The position argument is zero-based and is stored plus one for display. The holder registers
	 * with the activity and builds its views here, then starts the answer timer.
	 */
	public QuesType16Holder(Context context, Question question, int position, int questionCout, String type, List<Question> myList) {
		super();
		S_TaskDetailActivity.setmViewPagerListioner(this);
		this.setType(QuestionTypes.M16.toString());
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.setContext(context);
		this.context = context;
		this.question = question;
		// For example, index 0 with 5 questions produces the title "1、…(1/5)".
		this.position = position + 1;
		this.questionCout = questionCout;
		this.type = type;
		this.myList = myList;

		initView();

		// 开始计时
		DateDiff.setStartTime();

	}

	private void initView() {
		setContainer(inflater.inflate(R.layout.s_holder16, null));
		title = (TextView) getContainer().findViewById(R.id.description_view);

		relativeLayout_result = (PercentRelativeLayout) getContainer().findViewById(R.id.relativeLayout_result);
		item_homework_score_type4_succeed = (ImageView) getContainer().findViewById(R.id.item_homework_score_type4_succeed);
		item_homework_score_type4_score_text = (TextView) getContainer().findViewById(R.id.item_homework_score_type4_score_text);
		m16_gv_image = (GridView) getContainer().findViewById(R.id.m16_gv_image);
		m16_gv_input = (GridView) getContainer().findViewById(R.id.m16_gv_input);

		// 题目
		title.setText(position + "、" + question.getQuestionTitle() + "(" + position + "/" + questionCout + ")");

		// Clears the highlight on every image before the image grid shows them.
		for (int i = 0; i < myList.size(); i++) {
			myList.get(i).setType("0");

		}

		// 视图正中间不能有滑动小图标
		m16_gv_image.setOverScrollMode(View.OVER_SCROLL_NEVER);
		m16_gv_input.setOverScrollMode(View.OVER_SCROLL_NEVER);

		imageAdapter = new ImageAdapter(context);
		m16_gv_image.setAdapter(imageAdapter);
		imageAdapter.setList(myList);

		inputAdapter = new InputAdapter(context);
		m16_gv_input.setAdapter(inputAdapter);

		// Must run after inputAdapter exists, because createGridview hands it the bean list.
		createGridview();

	}

	private void createGridview() {
		inputList = new ArrayList<S_M16_InputBean>();

		for (int i = 0; i < myList.size(); i++) {
			S_M16_InputBean bean = new S_M16_InputBean();
			bean.setSort("");
			bean.setRealAnswer("");
			bean.setContent(myList.get(i).getQuestionContent());
			// In detail modes no blank is focused; in every other mode the first blank starts
			// focused so the first image tap has a target.
			if ("StuDetails".equals(type) || "TeaDetail".equals(type) || ("hightWrongLook").endsWith(type)) {
				bean.setType("0");
			} else {
				if (i == 0) {
					bean.setType("1");
				} else {
					bean.setType("0");
				}
			}
			inputList.add(bean);
		}

		// The inner loop overwrites realAnswer, so only the last blank answer of each question is
		// kept; answers "2" then "3" leave "3".
		for (int i = 0; i < myList.size(); i++) {
			for (int j = 0; j < myList.get(i).getBlankAnswer().size(); j++) {
				// 真实答案
				S_MyLog.i("real" + "============" + myList.get(i).getBlankAnswer().get(j).getAnswer());
				inputList.get(i).setRealAnswer(myList.get(i).getBlankAnswer().get(j).getAnswer());
			}
		}

		// 继续做题
		if ("StuDoWork".equals(type)) {
			// Continuing a task restores each blank's saved sort; a question with no saved answer
			// keeps sort "".
			relativeLayout_result.setVisibility(View.GONE);
			for (int i = 0; i < inputList.size(); i++) {
				if (myList.get(i).getStuAnswer() != null) {
					inputList.get(i).setSort(myList.get(i).getStuAnswer().getAnswer());
				}
			}

			inputAdapter.setList(inputList);
		}

		// 第二次做题
		if ("reDone".equals(type) || "Exercise".equals(type)) {
			// A second attempt starts with empty blanks and a hidden result panel.
			relativeLayout_result.setVisibility(View.GONE);
			inputAdapter.setList(inputList);
		}

		// Detail views copy the student's saved sorts in first, because the colouring below
		// compares against them.
		if ("StuDetails".equals(type) || "TeaDetail".equals(type)) {
			for (int i = 0; i < inputList.size(); i++) {
				if (myList.get(i).getStuAnswer() != null) {
					// 学生设置的答案,为了判断答案是否正确
					S_MyLog.i("answer" + "============" + myList.get(i).getStuAnswer().getAnswer());
					inputList.get(i).setSort(myList.get(i).getStuAnswer().getAnswer());
				}
				relativeLayout_result.setVisibility(View.VISIBLE);
			}
			// With no saved answer the question is shown as wrong. Each expected answer is green
			// when it equals that blank's sort and red otherwise; a blank holding "2" against
			// answer "2" is green, and against "3" it is red.
			if (question.getStuAnswer() == null) {
				StringBuffer sb = new StringBuffer();
				sb.append("<font color=#DD6147>正确答案: </font>");
				for (int i = 0; i < inputList.size(); i++) {
					for (int j = 0; j < myList.get(i).getBlankAnswer().size(); j++) {
						if (!inputList.get(i).getSort().equals(myList.get(i).getBlankAnswer().get(j).getAnswer() + "")) {
							sb.append("<font color=#DD6147>" + myList.get(i).getBlankAnswer().get(j).getAnswer() + " </font>");
						} else {
							sb.append("<font color=#64A935>" + myList.get(i).getBlankAnswer().get(j).getAnswer() + " </font>");
						}

					}
				}
				item_homework_score_type4_score_text.setText(Html.fromHtml(sb.toString()));
				item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_cry);
			} else {
				// An isRight of 0 produces the same red and green listing; any other value shows
				// the congratulation and the smile image.
				int isRight = question.getStuAnswer().getIsRight();
				if (isRight == 0) {
					StringBuffer sb = new StringBuffer();
					sb.append("<font color=#DD6147>正确答案: </font>");
					for (int i = 0; i < inputList.size(); i++) {
						for (int j = 0; j < myList.get(i).getBlankAnswer().size(); j++) {
							if (!inputList.get(i).getSort().equals(myList.get(i).getBlankAnswer().get(j).getAnswer() + "")) {
								sb.append("<font color=#DD6147>" + myList.get(i).getBlankAnswer().get(j).getAnswer() + " </font>");
							} else {
								sb.append("<font color=#64A935>" + myList.get(i).getBlankAnswer().get(j).getAnswer() + " </font>");
							}

						}
					}
					item_homework_score_type4_score_text.setText(Html.fromHtml(sb.toString()));
					item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_cry);
				} else {
					item_homework_score_type4_score_text.setText("恭喜你,答对了~");
					item_homework_score_type4_score_text.setTextColor(context.getResources().getColor(R.color.s_green_64a935));
					item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_smile);

				}
			}
			relativeLayout_result.setVisibility(View.VISIBLE);
			inputAdapter.setList(inputList);
		}

	}

	/**
	 * Nothing is done when the page's stay state changes.
	 */
	@Override
	public void onState(boolean isStay) {

	}

	@Override
	public void onPageChange() {
		// Leaving or entering the page stops any playing media.
		setRecordButtonState();
	}

	@Override
	public boolean onResult() {
		boolean accomplish = true;
		// 有答案
		if (!question.isDone()) {
			accomplish = false;
		}

		return accomplish;
	}

	public void setRecordButtonState() {
		// 播放器状态
		MediaPlayerUtil.stop();
	}

	/**
	 * Row views for ImageAdapter; InputAdapter declares its own nested Holder with different
	 * fields.
	 */
	class Holder {
		private TextView m8_tv;
		private ImageView m8_image;
		private LinearLayout m16_ll;
		private LinearLayout m16_alpha;
	}

	class ImageAdapter extends S_ListItemAdapter<Question> {

		public ImageAdapter(Context context) {
			super(context);
		}

		/**
		 * Reuses a recycled row through its tag, so the inflation and lookups happen only once per
		 * row view.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(context, R.layout.s_m16_image_item, null);
				holder.m8_tv = (TextView) convertView.findViewById(R.id.m16_tv_sort);
				holder.m8_image = (ImageView) convertView.findViewById(R.id.m16_image);
				holder.m16_ll = (LinearLayout) convertView.findViewById(R.id.m16_ll);
				holder.m16_alpha = (LinearLayout) convertView.findViewById(R.id.m16_alpha);
				// 透明度
				holder.m16_alpha.getBackground().setAlpha(100);

				convertView.setTag(holder);

			} else {
				holder = (Holder) convertView.getTag();
			}

			// Reads from the outer myList, which is the same list passed to setList in initView
			// and updateAdapter.
			final Question bean = myList.get(position);
			if (!S_StringUtils.isEmpty(bean.getImgUrl())) {
				S_MyApplication.imageLoader.displayImage(bean.getImgUrl(), holder.m8_image, S_MyApplication.options, null);
			}

			holder.m8_tv.setText(bean.getSort() + "");

			/*** 点击事件 ***/
			holder.m16_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!"StuDetails".equals(type) && !"TeaDetail".equals(type)) {
						// Taps are ignored once reDone has been cleared after a full submission,
						// and while DateDiff.getMinutes() is not above zero.
						if ((reDone == true) && DateDiff.getMinutes() > 0) {

							updateAdapter(position, bean.getSort());
						}

					}

				}
			});

			return convertView;
		}
	}

	/**
	 * Highlights the tapped image, writes its sort into the focused blank, moves the focus on,
	 * then saves according to the mode.
	 */
	private void updateAdapter(int position, int sort) {
		for (int i = 0; i < myList.size(); i++) {
			if (i == position) {
				myList.get(i).setType("1");
			} else {
				myList.get(i).setType("0");
			}
		}

		imageAdapter.setList(myList);

		int c = 0;
		String real = "";

		// Only the first focused blank is used. With 3 blanks focused at index 2, sort goes into
		// index 2, c becomes 3, and focus wraps to index 0. If no blank is focused, nothing is
		// written, c stays 0 and real stays "".
		for (int i = 0; i < inputList.size(); i++) {
			if ("1".equals(inputList.get(i).getType())) {
				inputList.get(i).setSort(sort + "");
				c = i + 1;
				real = inputList.get(i).getRealAnswer();
				// 文本变白色
				inputList.get(i).setType("0");

				// 自动跳下到下一个
				if ((i + 1) == inputList.size()) {
					inputList.get(0).setType("1");
				} else {
					inputList.get(i + 1).setType("1");
				}
				break;
			}
		}

		// Matches c, the 1-based number of the blank just filled, as text against every blank
		// answer; when several questions match, the last one wins.
		for (int i = 0; i < myList.size(); i++) {
			for (int j = 0; j < myList.get(i).getBlankAnswer().size(); j++) {
				if ((c + "").equals(myList.get(i).getBlankAnswer().get(j).getAnswer())) {
					questionId = myList.get(i).getQuestionID();
				}
			}
		}

		// 继续做题
		if ("StuDoWork".equals(type)) {
			// Correctness is judged against the realAnswer of the blank just filled. StuAnswer
			// receives the sort either way.
			if (real.equals(sort + "")) {
				IsRight = 1;
				StuAnswer = sort + "";
			} else {
				IsRight = 0;
				StuAnswer = sort + "";
			}
			// The image position is passed on, so submitAnswer takes ParentID from the tapped
			// image's question.
			submitAnswer(position);

			inputAdapter.setList(inputList);
		}

		// 第二次做
		if ("reDone".equals(type) || "Exercise".equals(type)) {
			// Refreshes the blanks first, so the student sees the new sort even before the set is
			// complete.
			inputAdapter.setList(inputList);
			int filled = 0;
			for (int i = 0; i < inputList.size(); i++) {
				if (!S_StringUtils.isEmpty(inputList.get(i).getSort())) {
					filled++;
				}
			}

			// A full set is detected by counting blanks that hold a sort, whatever its length;
			// for example, 3 blanks holding "2", "" and "1" give a count of 2, and nothing is
			// submitted yet.
			if (filled == inputList.size()) {
				relativeLayout_result.setVisibility(View.VISIBLE);
				String studentAnswer = "";
				for (int i = 0; i < inputList.size(); i++) {
					studentAnswer += inputList.get(i).getSort();
				}

				// Sorts and real answers are joined in blank order and compared as whole strings;
				// sorts "2","1","3" against answers "2","1","3" give "213" on both sides and
				// submit "1".
				String answer = "";
				for (int i = 0; i < inputList.size(); i++) {
					answer += inputList.get(i).getRealAnswer();
				}
				// Clearing reDone makes later image taps ignored (see the click check in
				// ImageAdapter), so a second attempt is submitted at most once per holder unless
				// the save fails.
				reDone = false;

				if (answer.equals(studentAnswer)) {
					submitReDone("1");
				} else {
					submitReDone("0");
				}
			}

		}

		// The detail modes reach this point only if updateAdapter is called directly, because both
		// click handlers skip it for them.
		if ("StuDetails".equals(type)) {
			// Do nothing
		}

		if ("TeaDetail".equals(type)) {
			// Do nothing
		}

	}

	/**
	 * 老师或者学生去做题
	 * 
	 */
	class InputAdapter extends S_ListItemAdapter<S_M16_InputBean> {

		public InputAdapter(Context context) {
			super(context);
		}

		/**
		 * A type of "0" draws the blank with a blue stroke and white text; anything else draws the
		 * focused look, an orange stroke with orange text.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(context, R.layout.s_m16_input_item, null);
				holder.m16_input_sort = (TextView) convertView.findViewById(R.id.m16_input_sort);
				holder.m16_input_content = (TextView) convertView.findViewById(R.id.m16_input_content);
				holder.m16_input_sort_ll = (LinearLayout) convertView.findViewById(R.id.m16_input_sort_ll);
				holder.m16_input_item_ll = (PercentLinearLayout) convertView.findViewById(R.id.m16_input_item_ll);
				convertView.setTag(holder);

			} else {
				holder = (Holder) convertView.getTag();
			}

			// The row's sort and content come from the bean at the same position as the row.
			S_M16_InputBean bean = myList.get(position);

			holder.m16_input_sort.setText(bean.getSort() + "");
			holder.m16_input_content.setText(bean.getContent());

			// 刚开始默认第一个拥有焦点
			if ("0".equals(bean.getType())) {
				holder.m16_input_sort_ll.setBackgroundResource(R.drawable.s_blue_stoke);
				holder.m16_input_content.setTextColor(context.getResources().getColor(R.color.s_white));
			} else {
				holder.m16_input_sort_ll.setBackgroundResource(R.drawable.s_orange_stoke);
				holder.m16_input_content.setTextColor(context.getResources().getColor(R.color.s_orange_ff9431));
			}

			holder.m16_input_item_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Detail modes cannot move the focus.
					if (!"StuDetails".equals(type) && !"TeaDetail".equals(type)) {
						updateInputAdapter(position);
					}
				}
			});

			return convertView;
		}

		class Holder {
			private TextView m16_input_sort;
			private TextView m16_input_content;
			private LinearLayout m16_input_sort_ll;
			private PercentLinearLayout m16_input_item_ll;

		}

	}

	/**
	 * 用户切换焦点
	 * 
	 * @param position
	 */
	private void updateInputAdapter(int position) {
		// Leaves exactly one focused blank when position is in range; the next image tap fills
		// that blank.
		for (int i = 0; i < inputList.size(); i++) {
			if (i == position) {
				inputList.get(i).setType("1");
			} else {
				inputList.get(i).setType("0");
			}
		}

		inputAdapter.setList(inputList);

	}

	/**
	 * 保存答案
	 * 
	 * @param position
	 * 
	 */
	private void submitAnswer(int position) {
		// A TreeMap is used, so the parameters are kept in key order.
		Map<String, Object> map = new TreeMap<String, Object>();
		map.put("StudentID", SharedPreferencesUtil.getUserID());
		map.put("StuTaskID", SharedPreferencesUtil.getStuTaskID());
		S_MyLog.i("id========" + SharedPreferencesUtil.getStuTaskID());
		map.put("ParentID", myList.get(position).getParentID());
		map.put("QuestionID", questionId);
		map.put("SpendTime", String.valueOf(DateDiff.getMinutes()));
		map.put("IsRight", IsRight);
		map.put("StuAnswer", StuAnswer);
		map.put("Award", "0");
		map.put("AnswerSystem", "android");
		// The host comes from the syslearning.host system property, with a fixed fallback, and the
		// save goes to the SaveStuAnswer endpoint on port 5050.
		S_XUtilsNetwork.doPostRequest("http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":5050/SunnyTask/Api/StudentTask/SaveStuAnswer", map, new S_NetworkCallBack<String>() {

			@Override
			public void onSuccess(String t) {

				S_MyLog.i("保存非跟读题答案success=========" + t);
				// 每个空都有答案才算做完
				boolean done = true;
				// The question counts as done only when every blank holds a non-empty sort, and
				// that is what onResult later reports.
				for (S_M16_InputBean b : inputList) done &= !S_StringUtils.isEmpty(b.getSort());
				question.setDone(done);
				// 重新计算时间
				DateDiff.setStartTime();

			}

			@Override
			public void onFailure(String error) {
				// A failed save is only logged, so the question's done flag stays as it was.
				S_MyLog.i("保存非跟读题答案fail=========" + error);

			}
		});

	}

	/**
	 * Sends the whole attempt's correctness as a single JSON string in the FormData body field to
	 * Config.SaveStuWrongQue.
	 */
	private void submitReDone(String isRight) {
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
		params.addBodyParameter(new BasicNameValuePair("FormData", json.toString()));
		S_MyHttpUtils.getInstence(context).send(HttpRequest.HttpMethod.POST, Config.SaveStuWrongQue, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				S_MyLog.i("保存答案success=========" + responseInfo.result);
				try {
					JSONObject js = new JSONObject(responseInfo.result);
					// optString returns "" for a missing field, so the result text and image are
					// updated only when Success is the string "true".
					String isSuccess = js.optString("Success");
					if ("true".equals(isSuccess)) {

						// Builds the same red and green answer listing that createGridview builds
						// for detail views.
						if (!"1".equals(isRight)) {
							StringBuffer sb = new StringBuffer();
							sb.append("<font color=#DD6147>正确答案: </font>");
							for (int i = 0; i < inputList.size(); i++) {
								for (int j = 0; j < myList.get(i).getBlankAnswer().size(); j++) {
									if (!inputList.get(i).getSort().equals(myList.get(i).getBlankAnswer().get(j).getAnswer() + "")) {
										sb.append("<font color=#DD6147>" + myList.get(i).getBlankAnswer().get(j).getAnswer() + " </font>");
									} else {
										sb.append("<font color=#64A935>" + myList.get(i).getBlankAnswer().get(j).getAnswer() + " </font>");
									}

								}
							}
							item_homework_score_type4_score_text.setText(Html.fromHtml(sb.toString()));
							item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_cry);
						} else {
							item_homework_score_type4_score_text.setText("恭喜你,答对了~");
							item_homework_score_type4_score_text.setTextColor(context.getResources().getColor(R.color.s_green_64a935));
							item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_smile);
						}
						relativeLayout_result.setVisibility(View.VISIBLE);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// 重新计算时间
				DateDiff.setStartTime();

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				S_MyLog.i("保存答案fail=========" + msg);
				// Failure sets reDone back to true so image taps work again and the student can
				// resubmit; the result panel stays visible from updateAdapter.
				reDone = true;

			}
		});

	}

}
