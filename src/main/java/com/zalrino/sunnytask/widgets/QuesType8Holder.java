/*
 * Renders one ordering question: a grid of sub-question images and a row of answer slots, where
 * the student picks a slot, taps an image, and that image's sort number fills the slot while the
 * highlight moves on. createGridview works out each slot's expected digit from the sub-questions'
 * blank answers and, depending on the type string, prefills slots and shows a right/wrong bubble.
 * updateAdapter handles every image tap and then, by mode, saves that tap at once (submitAnswer),
 * posts a whole-question redo result once all slots are filled (submitReDone), or grades locally.
 * The adapters and update methods share mutable state: myList's selection flags, inputList's
 * entries and highlight, canDo, and the questionId, IsRight and StuAnswer fields that
 * updateAdapter sets just before submitAnswer reads them.
 */
package com.zalrino.sunnytask.widgets;

import android.content.Context;
import android.media.MediaPlayer;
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
import com.zalrino.sunnytask.bean.S_M8_InputBean;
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

/**
 * Implements OnViewPagerListioner so the hosting activity can stop audio on page change, pass the
 * stay flag, and ask whether the question is done.
 */
public class QuesType8Holder extends QuesBaseHolder implements View.OnClickListener ,OnViewPagerListioner{
	private Question question;
	/**
	 * Used only for the "(n/count)" suffix of the title.
	 */
	private int questionCout; // 记录当前有多少答题
	/**
	 * Stored one-based for the title; not the same as the position parameters of the adapters and
	 * update methods.
	 */
	private int position;
	/**
	 * Mode string that drives nearly every branch: StuDoWork, reDone and Exercise allow answering,
	 * StuDetails and TeaDetail only display, and the hightWrongLook check also blocks slot
	 * selection.
	 */
	private String type;
	private Context context;
	private TextView title;
	private ImageView voiceBtn;
	private PercentRelativeLayout relativeLayout_result;
	private ImageView item_homework_score_type4_succeed;
	private TextView item_homework_score_type4_score_text;
	private ImageAdapter imageAdapter;
	private InputAdapter inputAdapter;
	private GridView gvImage;
	private GridView gvInput;
	/**
	 * Cleared when a redo result is posted so further image taps are ignored; set back only when
	 * that post fails.
	 */
	private boolean canDo = true;
	/**
	 * Id of the sub-question whose blank answer names the slot just filled; set in updateAdapter
	 * and read by submitAnswer.
	 */
	private String questionId;
	/**
	 * Sub-question numbers joined in slot order; character i is the expected entry for slot i.
	 */
	private String realAnswer = "";
	/**
	 * IsRight and StuAnswer are set by updateAdapter in StuDoWork mode right before submitAnswer
	 * sends them.
	 */
	private int IsRight;
	private String StuAnswer = "";
	/**
	 * Sub-questions shown as images; a type flag of "1" marks the tapped image.
	 */
	private List<Question> myList = new ArrayList<>();
	/**
	 * One entry per sub-question acting as an answer slot: name is what was entered, realAnswer
	 * the expected digit, and type "1" the highlighted slot the next image tap fills.
	 */
	private List<S_M8_InputBean> inputList = null;
	private LayoutInflater inflater;
	public QuesType8Holder(Context context, Question question,int position,int questionCout,String type,List<Question> list) {
		super();
		// Registers this holder with the activity as its view-pager listener.
		S_TaskDetailActivity.setmViewPagerListioner(this);
		setType(QuestionTypes.M8.toString());
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContext(context);
		this.context = context;
		this.question = question;
		this.position = position + 1;
		this.questionCout = questionCout;
		this.type = type;
		this.myList = list;
		initView();
		// Starts the answering timer after the view is built; image taps are ignored while
		// DateDiff.getMinutes() is still 0.
		DateDiff.setStartTime();
	}

	private void initView() {
		setContainer(inflater.inflate(R.layout.s_item_holder8, null));
		title = (TextView) getContainer().findViewById(R.id.description_view);
		voiceBtn = (ImageView) getContainer().findViewById(R.id.imageButton_voice);
		voiceBtn.setVisibility(View.VISIBLE);

		relativeLayout_result = (PercentRelativeLayout) getContainer().findViewById(R.id.relativeLayout_result);
		item_homework_score_type4_succeed = (ImageView) getContainer().findViewById(R.id.item_homework_score_type4_succeed);
		item_homework_score_type4_score_text = (TextView) getContainer().findViewById(R.id.item_homework_score_type4_score_text);

		gvImage = (GridView) getContainer().findViewById(R.id.m8_gv_image);
		gvInput = (GridView) getContainer().findViewById(R.id.m8_gv_input);
		//去除滑动到头和底部显示的黄色渐变条
		gvImage.setOverScrollMode(gvImage.OVER_SCROLL_NEVER);
		gvInput.setOverScrollMode(gvInput.OVER_SCROLL_NEVER);
		imageAdapter = new ImageAdapter(context);
		gvImage.setAdapter(imageAdapter);

		inputAdapter = new InputAdapter(context);
		gvInput.setAdapter(inputAdapter);

		// Clears every image's selection flag before the grids are first filled.
		for (int i = 0; i < myList.size(); i++) {
			myList.get(i).setType("0");
		}
		createGridview();
		// Example: constructor position 2 with 5 questions is stored as 3 and gives
		// "3、title(3/5)".
		title.setText(position + "、" + question.getQuestionTitle() + "(" + position + "/" + this.questionCout + ")");
		imageAdapter.setList(myList);

		voiceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens when the question has no audio URL.
				if (!S_StringUtils.isEmpty(question.getMp3Url())) {
					FrameView.getInstance(voiceBtn, getContext());
					MediaPlayerUtil.playFromIntenet(getContext(), question.getMp3Url());
					MediaPlayerUtil.getInstance().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							// If onState marked the holder as staying, the prepared clip is
							// stopped instead of played.
							if (!isStay()) {
								FrameView.start();
								mp.start();
							} else {
								mp.stop();
							}
						}
					});
					MediaPlayerUtil.getInstance().setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							mp.stop();
							FrameView.stop();
							voiceBtn.setBackgroundResource(R.drawable.voice_img3);
							Toast_Util.ToastString(getContext(), "播放音频URL出错");
							// Clears itself after one error; returning false lets the player go on
							// to call the completion listener, which resets the button too.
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
	}

	/**
	 * Builds one slot per sub-question, derives each slot's expected digit, then fills slots and
	 * the result bubble according to the type.
	 */
	private void createGridview() {
		inputList = new ArrayList<>();
		for (int i = 0; i < myList.size(); i++) {
			S_M8_InputBean bean = new S_M8_InputBean();
			bean.setName("");
			bean.setRealAnswer("");
			bean.setId(myList.get(i).getQuestionID());
			// Display modes start with no highlighted slot; answering modes highlight slot 0 so
			// the first image tap fills it.
			if ("StuDetails".equals(type) || "TeaDetail".equals(type) || "hightWrongLook".endsWith(type)) {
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

		// Pairs each blank answer value with its one-based sub-question number; blank answers must
		// parse as integers or parseInt throws.
		List<Test> list = new ArrayList<>();
		for (int i = 0; i < myList.size(); i++) {
			for (int j = 0; j < myList.get(i).getBlankAnswer().size(); j++) {
				Test test = new Test();
				test.setAnswer(Integer.parseInt(myList.get(i).getBlankAnswer().get(j).getAnswer()));
				test.setPosition(i + 1);
				list.add(test);
			}
		}
		
		String answersBeforeSort = "";
		for (int i = 0; i < myList.size(); i++) {
			for (int j = 0; j < myList.get(i).getBlankAnswer().size(); j++) {
				answersBeforeSort += myList.get(i).getBlankAnswer().get(j).getAnswer();
			}
		}
		S_MyLog.i("排序前==============="+answersBeforeSort);
		// Sorting by blank answer lists sub-question numbers in slot order, with ties compared as
		// text. Example: blank answers 2, 3, 1 for sub-questions 1, 2, 3 sort to (1,3), (2,1),
		// (3,2), so realAnswer becomes "312".
		Collections.sort(list, new Comparator<Test>() {
            @Override
            public int compare(Test o1, Test o2) {
                int result = o1.getAnswer() - o2.getAnswer();
                if (result == 0) {
                	result = (o1.getPosition() + "").compareTo(o2
							.getPosition() + "");
				}
				return result;
            }
        });

		for (Test test : list) {
			realAnswer += test.getPosition();
		}
		S_MyLog.i("排序后realAnswer======="+realAnswer);
		// Slot i expects character i of realAnswer, so each expected entry is a single character.
		for (int i = 0; i < inputList.size(); i++) {
			inputList.get(i).setRealAnswer(realAnswer.charAt(i) + "");
		}

		// 学生练习
		if ("StuDoWork".equals(type)) {
			relativeLayout_result.setVisibility(View.GONE);
			// Restores saved answers: a correct sub-question writes its own number into the slot
			// its one-based blank answer names, hence the minus one, and a wrong one writes the
			// student's stored answer there.
			for (int i = 0; i < inputList.size(); i++) {
				if (myList.get(i).getStuAnswer() != null) {
					if (myList.get(i).getStuAnswer().getIsRight() == 1) {
						for (int j = 0; j < myList.get(i).getBlankAnswer().size(); j++) {
							inputList.get(Integer.parseInt(myList.get(i).getBlankAnswer().get(j).getAnswer()) - 1).setName(i + 1 + "");
						}
					}else{
						for (int j = 0; j < myList.get(i).getBlankAnswer().size(); j++) {
							inputList.get(Integer.parseInt(myList.get(i).getBlankAnswer().get(j).getAnswer()) - 1).setName(myList.get(i).getStuAnswer().getAnswer());
						}
					}
				}
			}
			inputAdapter.setList(inputList);
		}

		// 错题重做:不显示正误的气泡
		if ("reDone".equals(type) || "Exercise".equals(type)) {
			// Redo and exercise start with empty slots and the bubble hidden until grading.
			relativeLayout_result.setVisibility(View.GONE);
			inputAdapter.setList(inputList);
		}

		// 学生详情和教师详情
		if ("StuDetails".equals(type) || "TeaDetail".equals(type)) {
			// Same restoring as in StuDoWork, for review.
			for (int i = 0; i < inputList.size(); i++) {
				if (myList.get(i).getStuAnswer() != null) {
					S_MyLog.i("answer============"+myList.get(i).getStuAnswer());
					if (myList.get(i).getStuAnswer().getIsRight() == 1) {
						for (int j = 0; j < myList.get(i).getBlankAnswer().size(); j++) {
							inputList.get(Integer.parseInt(myList.get(i).getBlankAnswer().get(j).getAnswer()) - 1).setName(i+1+"");
						}
					}else{
						for (int j = 0; j < myList.get(i).getBlankAnswer().size(); j++) {
							inputList.get(Integer.parseInt(myList.get(i).getBlankAnswer().get(j).getAnswer()) - 1).setName(myList.get(i).getStuAnswer().getAnswer());
						}
					}
				}
			}
			// With no whole-question answer, or a wrong one, the bubble lists every expected
			// digit, green where the slot matches and red where it differs; the copy loop leaves
			// string equal to realAnswer. Example: expected "312" with slots 3, 2, 1 shows 3
			// green, then 1 and 2 red.
			if (question.getStuAnswer() == null) {
				String string = "";
				for (int i = 0; i < realAnswer.length(); i++) {
					string += realAnswer.charAt(i);
				}

				StringBuffer sb = new StringBuffer();
				sb.append("<font color=#DD6147>正确答案: </font>");
				for (int i = 0; i < inputList.size(); i++) {
					if (!inputList.get(i).getName().equals(string.charAt(i) + "")) {
						sb.append("<font color=#DD6147>" + string.charAt(i) + " </font>");
					} else {
						sb.append("<font color=#64A935>" + string.charAt(i) + " </font>");
					}
				}
				item_homework_score_type4_score_text.setText(Html.fromHtml(sb.toString()));
				item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_cry);
			} else {
				// isRight 0 gets the same breakdown; any other value shows the congratulation and
				// smile.
				int isRight = question.getStuAnswer().getIsRight();
				if (isRight == 0) {
					String string = "";
					for (int i = 0; i < realAnswer.length(); i++) {
						string += realAnswer.charAt(i);
					}

					StringBuffer sb = new StringBuffer();
					sb.append("<font color=#DD6147>正确答案: </font>");
					for (int i = 0; i < inputList.size(); i++) {
						if (!inputList.get(i).getName().equals(string.charAt(i) + "")) {
							sb.append("<font color=#DD6147>" + string.charAt(i) + " </font>");
						} else {
							sb.append("<font color=#64A935>" + string.charAt(i) + " </font>");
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

		   // In detail modes the bubble is shown whatever the outcome.
		   relativeLayout_result.setVisibility(View.VISIBLE);
		   inputAdapter.setList(inputList);
		   return;
		}
	}

	/**
	 * position is the tapped image's index, used only for ParentID; QuestionID, IsRight and
	 * StuAnswer come from the fields updateAdapter has just set.
	 */
	private void submitAnswer(int position) {
		S_MyLog.i("IsRight=========="+IsRight);
		// TreeMap keeps the parameters in key order.
		Map<String, Object> map = new TreeMap<>();
		map.put("StudentID", SharedPreferencesUtil.getUserID());
		map.put("StuTaskID", SharedPreferencesUtil.getStuTaskID());
		map.put("ParentID",myList.get(position).getParentID());
		map.put("QuestionID", questionId);
		// Minutes since the last DateDiff.setStartTime, sent as text.
		map.put("SpendTime", String.valueOf(DateDiff.getMinutes()));
		map.put("IsRight", IsRight);
		map.put("StuAnswer", StuAnswer);
		map.put("Award", "0");
		map.put("AnswerSystem", "android");
		// The host comes from the syslearning.host system property, falling back to a fixed
		// address, on port 5050.
		S_XUtilsNetwork.doPostRequest("http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":5050/SunnyTask/Api/StudentTask/SaveStuAnswer", map, new S_NetworkCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				S_MyLog.i("保存非跟读题答案success========="+t);
				// 每个空都有答案才算做完
				boolean done = true;
				// done is true only when every slot has a non-empty entry; a single empty slot
				// makes the &= chain false.
				for (S_M8_InputBean b : inputList) done &= !S_StringUtils.isEmpty(b.getName());
				question.setDone(done);
				// Restarts the timer so the next save's SpendTime counts from this one.
				DateDiff.setStartTime();
			}

			@Override
			public void onFailure(String error) {
				// Failure is only logged; the slot keeps its entry and the done flag is unchanged.
				S_MyLog.i("保存非跟读题答案fail========="+error);
			}
		});
	}

	/**
	 * Feeds the image grid; each cell shows a sub-question image with its sort number.
	 */
	class ImageAdapter extends S_ListItemAdapter<Question> {
		public ImageAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(context, R.layout.s_m8_gv_image_item, null);
				holder.m8_tv = (TextView) convertView.findViewById(R.id.m8_tv_sort);
				holder.m8_image = (ImageView) convertView.findViewById(R.id.m8_image);
				holder.m8_l1 = (LinearLayout) convertView.findViewById(R.id.m8_l1);
				holder.m8_alpha = (LinearLayout) convertView.findViewById(R.id.m8_alpha);
				// Set once when the cell view is created; recycled views keep it.
				holder.m8_alpha.getBackground().setAlpha(100);//0~255透明度值 ，0为完全透明，255为完全不透明
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// myList here is the list inherited from S_ListItemAdapter, as in InputAdapter, not
			// the holder's field.
			final Question bean = myList.get(position);
			S_MyApplication.imageLoader.displayImage(bean.getImgUrl(), holder.m8_image, S_MyApplication.options, null);

			if (!S_StringUtils.isEmpty(bean.getSort() + "")) {
				holder.m8_tv.setText(bean.getSort() + "");
			}

			holder.m8_l1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!"StuDetails".equals(type) && !"TeaDetail".equals(type)) {
						// Taps are ignored in detail modes, after a redo has been posted (canDo
						// false), and while DateDiff.getMinutes() is 0.
						if (canDo && DateDiff.getMinutes() > 0) {
							updateAdapter(position,bean.getSort());
						}
					}
				}
			});
			return convertView;
		}

		class Holder {
			private TextView m8_tv;
			private LinearLayout m8_l1;
			private ImageView m8_image;
			private LinearLayout m8_alpha;
		}
	}

	/**
	 * Feeds the slot grid; myList here is the adapter's inherited list, as its S_M8_InputBean
	 * element type shows, not the holder's question list.
	 */
	class InputAdapter extends S_ListItemAdapter<S_M8_InputBean> {
		public InputAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(context, R.layout.s_m8_input_item, null);
				holder.m8_input_tv = (TextView) convertView.findViewById(R.id.m8_input_tv);
				holder.m8_input_ll = (PercentLinearLayout) convertView.findViewById(R.id.m8_input_ll);
				holder.m8_ll = (PercentLinearLayout) convertView.findViewById(R.id.m8_ll);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final S_M8_InputBean bean = myList.get(position);
			holder.m8_input_tv.setText(bean.getName());
			// Orange marks the slot the next image tap fills and blue the rest; both branches are
			// needed because cell views are recycled.
			if ("1".equals(bean.getType())) {
				holder.m8_input_ll.setBackgroundResource(R.drawable.s_orange_stoke);
			}
			if (bean.getType().equals("0")) {
				holder.m8_input_ll.setBackgroundResource(R.drawable.s_blue_stoke);
			}

			holder.m8_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Slot selection is disabled in detail and wrong-review modes.
					if (!"StuDetails".equals(type) && !"TeaDetail".equals(type) && !"hightWrongLook".endsWith(type)) {
						updateInputAdapter(position);
					}
				}
			});
			return convertView;
		}

		class Holder {
			private TextView m8_input_tv;
			private PercentLinearLayout m8_input_ll;
			private PercentLinearLayout m8_ll;
		}
	}

	/**
	 * Handles an image tap: marks the image selected, writes its sort number into the highlighted
	 * slot, moves the highlight on, then saves or grades by mode.
	 */
	private void updateAdapter(int position,int sort) {

		for (int i = 0; i < myList.size(); i++) {
			if (i == position) {
				myList.get(i).setType("1");
			}else{
				myList.get(i).setType("0");
			}
		}
		imageAdapter.setList(myList);

		int pos = 0;
		String answer = "";
		// Only the first highlighted slot is filled and the highlight moves to the next, wrapping
		// from the last to slot 0. Example: 3 slots, slot 2 highlighted, tap sort 1, so slot 2
		// gets "1", pos is 3, slot 0 is highlighted. With none highlighted, pos stays 0 and answer
		// stays empty.
		for (int i = 0; i < inputList.size(); i++) {
			if ("1".equals(inputList.get(i).getType())) {
				inputList.get(i).setName(sort + "");
				pos = i + 1;
				answer = inputList.get(i).getRealAnswer();
				inputList.get(i).setType("0");
				if (i + 1 == inputList.size()) {
					inputList.get(0).setType("1");
				} else {
					inputList.get(i + 1).setType("1");
				}
				break;
			}
		}

		// Finds the sub-question whose blank answer equals the one-based slot number; the last
		// match wins, and questionId keeps its old value when none matches.
		for (int i = 0; i < myList.size(); i++) {
			for (int j = 0; j < myList.get(i).getBlankAnswer().size(); j++) {
				if ((pos+"").equals(myList.get(i).getBlankAnswer().get(j).getAnswer())) {
					questionId = myList.get(i).getQuestionID();
				}
			}
		}
		
		// 学生练习
		if ("StuDoWork".equals(type)) {
			// Example: slot expects "3" and sort 3 is tapped, giving IsRight 1 and StuAnswer "3";
			// tapping sort 2 gives IsRight 0 and StuAnswer "2". Every tap is saved at once.
			if (answer.equals(sort+"")) {
				IsRight = 1;
				StuAnswer = answer;
			}else{
				IsRight = 0;
				StuAnswer = sort+"";
			}
			S_MyLog.i("StuAnswer============="+StuAnswer);
			submitAnswer(position);
			inputAdapter.setList(inputList);
		}

		// 错题重做
		if ("reDone".equals(type)) {
			// 数量相等了才提交
			inputAdapter.setList(inputList);
			int filled = 0;
			for (int i = 0; i < inputList.size(); i++) {
				if (!S_StringUtils.isEmpty(inputList.get(i).getName())) {
					filled++;
				}
			}
			// The redo is submitted only once every slot holds an entry, whatever its length.
			if (filled == inputList.size()) {
				// Joining the slots in order compares the whole ordering at once, e.g. "312"
				// against "312"; the local realAnswer shadows the field but is read back from the
				// slots.
				String name = "";
				for (int i = 0; i < inputList.size(); i++) {
					name += inputList.get(i).getName();
				}
				String realAnswer = "";
				for (int i = 0; i < inputList.size(); i++) {
					realAnswer += inputList.get(i).getRealAnswer();
				}
				// Blocks further image taps while the result is posted; only submitReDone's
				// failure path re-enables them.
				canDo = false;
				if (realAnswer.equals(name)) {
					submitReDone("1");
				} else {
					submitReDone("0");
				}
			}
		}

		// Exercise grades locally with no request and leaves canDo untouched, so slots can be
		// changed and graded again.
		if ("Exercise".equals(type)) {
			inputAdapter.setList(inputList);
			int filled = 0;
			for (int i = 0; i < inputList.size(); i++) {
				if (!S_StringUtils.isEmpty(inputList.get(i).getName())) {
					filled++;
				}
			}
			if (filled == inputList.size()) {
				String name = "";
				for (int i = 0; i < inputList.size(); i++) {
					name += inputList.get(i).getName();
				}
				String realAnswer = "";
				for (int i = 0; i < inputList.size(); i++) {
					realAnswer += inputList.get(i).getRealAnswer();
				}
				if (!realAnswer.equals(name)) {
					// Same per-digit breakdown as the detail view, built from the slots' own
					// expected digits.
					StringBuffer sb = new StringBuffer();
					sb.append("<font color=#DD6147>正确答案: </font>");
					for (int i = 0; i < inputList.size(); i++) {
						if (!inputList.get(i).getName().equals(realAnswer.charAt(i) + "")) {
							sb.append("<font color=#DD6147>" + realAnswer.charAt(i) + " </font>");
						} else {
							sb.append("<font color=#64A935>" + realAnswer.charAt(i) + " </font>");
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
		}

		// 学生详情
		if ("StuDetails".equals(type)) {
		}

		// 教师详情
		if ("TeaDetail".equals(type)) {
		}

	}

	/**
	 * Pairs a blank answer value with the one-based number of the sub-question that owns it, for
	 * sorting in createGridview.
	 */
	class Test {
		private int answer;
		private int position;
		public int getAnswer() {
			return answer;
		}
		public void setAnswer(int answer) {
			this.answer = answer;
		}
		public int getPosition() {
			return position;
		}
		public void setPosition(int position) {
			this.position = position;
		}
	}

	/**
	 * Makes the tapped slot the only highlighted one, so the next image tap fills it.
	 */
	private void updateInputAdapter(int position) {
		for (int i = 0; i < inputList.size(); i++) {
			inputList.get(i).setType("0");
		}
		inputList.get(position).setType("1");
		inputAdapter.setList(inputList);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onPageChange() {
		// Stops audio and the button animation when the page changes.
		setRecordButtonState();
		FrameView.stop();
	}

	@Override
	public boolean onResult() {
		// Returns the done flag, which this class sets only after a successful submitAnswer.
		if (question.isDone())
			return true;
		else
			return false;
	}

	public void setRecordButtonState() {
		MediaPlayerUtil.stop();
	}

	@Override
	public void onState(boolean isStay) {
		// The stay flag is read by the audio onPrepared callback to stop instead of play.
		reduction();
		setStay(isStay);
	}

	/**
	 * Posts the whole-question redo result as a JSON string in a single FormData form field.
	 */
	private void submitReDone(final String isRight) {
		JSONObject json = new JSONObject();
		try {
			json.put("StuTaskID", SharedPreferencesUtil.getStuTaskID());
			json.put("StudentID", SharedPreferencesUtil.getUserID());
			json.put("QuestionID", question.getQuestionID());
			json.put("IsRight", isRight);
		} catch(JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("FormData", json.toString()));
		S_MyHttpUtils.getInstence(context).send(HttpRequest.HttpMethod.POST, Config.SaveStuWrongQue, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				S_MyLog.i("保存答案success========="+responseInfo.result);
                try {
                	JSONObject jsonObject = new JSONObject(responseInfo.result);
					String success = jsonObject.optString("Success");

					// The bubble is updated only when the response's Success field is the text
					// "true"; other responses leave it hidden and canDo stays false.
					if ("true".equals(success)) {
						if ("1".equals(isRight)) {
							item_homework_score_type4_score_text.setText("恭喜你,答对了~");
							item_homework_score_type4_score_text.setTextColor(context.getResources().getColor(R.color.s_green_64a935));
							item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_smile);
						}else{
							String string = "";
							for (int i = 0; i < realAnswer.length(); i++) {
								string += realAnswer.charAt(i);
							}

							StringBuffer sb = new StringBuffer();
							sb.append("<font color=#DD6147>正确答案: </font>");
							for (int i = 0; i < inputList.size(); i++) {
								if (!inputList.get(i).getName().equals(string.charAt(i) + "")) {
									sb.append("<font color=#DD6147>" + string.charAt(i) + " </font>");
								} else {
									sb.append("<font color=#64A935>" + string.charAt(i) + " </font>");
								}
							}
							item_homework_score_type4_score_text.setText(Html.fromHtml(sb.toString()));
							item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_cry);
						}

						relativeLayout_result.setVisibility(View.VISIBLE);
					}
                } catch(JSONException e) {
                	e.printStackTrace();
                }
                // The timer restarts after any success callback, even when parsing failed.
                DateDiff.setStartTime();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				S_MyLog.i("保存答案fail========="+msg);
				// Re-enables image taps so the student can change a slot and trigger the post
				// again.
				canDo = true;
			}
		});
	}
}
