/*
 * Shows one spelling question of kind M13. The answer text is split into one cell per character,
 * the learner fills the letter cells from an on-screen keyboard, and the finished entry is checked
 * and saved to the server. The constructor reads the answer, keeps its letters as the expected
 * entry, builds the cells in initInput, and then picks, from the mode string, either an editable
 * keyboard or a read-only result panel. Key taps go through KeyBoardAdapter into add, delete or
 * DeleteAll, which move a cursor flag (type "1") through inputList and refresh InputAdapter. Once
 * every letter cell is filled, add compares the entry and calls submit or submitReDone, depending
 * on the mode.
 */
package com.zalrino.sunnytask.widgets;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.king.percent.support.PercentLinearLayout;
import com.king.percent.support.PercentRelativeLayout;
import com.king.syslearning.R;
import com.zalrino.sunnytask.activity.S_TaskDetailActivity;
import com.zalrino.sunnytask.adapter.S_ListItemAdapter;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.bean.QuestionTypes;
import com.zalrino.sunnytask.bean.S_M3_KeyBoardBean;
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
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the page view for one question and as the pager listener that the task activity
 * calls on page changes, stay changes and completion checks.
 */
public class QuesType3Holder extends QuesBaseHolder implements View.OnClickListener, OnViewPagerListioner {
	private LayoutInflater inflater;
	private Context context;
	private Question question;
	private int position;
	/**
	 * Total number of questions, shown after the position in the title.
	 */
	private int questionCout;

	private String type;
	/**
	 * Gates letter keys in reDone and Exercise modes: add clears it once a complete entry is sent,
	 * and a failed save sets it back.
	 */
	private boolean reDone = true;

	private TextView title;
	private ImageView voiceBtn;

	private GridView gv_input;
	private GridView gv_keyboard;
	/**
	 * Text of the last blank answer; initInput rewrites any "..." in it to "%", so one cell stands
	 * for the ellipsis.
	 */
	private String content;
	/**
	 * Letters of content only, built in initView; add compares the typed entry with it,
	 * case-sensitively.
	 */
	private String realContent = "";
	private int contentLength = 0;

	private InputAdapter inputAdapter;
	private KeyBoardAdapter keyBoardAdapter;
	private TextView myTv;
	/**
	 * Scratch reference reused by every list builder; it holds no lasting state.
	 */
	private S_M3_KeyBoardBean bean;
	/**
	 * One bean per character of content: name is what was typed, realAnswer is the expected
	 * character, and type "1" marks the cursor cell.
	 */
	private List<S_M3_KeyBoardBean> inputList = null;
	private List<S_M3_KeyBoardBean> keyBoardList = null;

	private PercentRelativeLayout relativeLayout_result; // 答案显示区
	private ImageView item_homework_score_type4_succeed; // 有没有做对
	private TextView item_homework_score_type4_score_text; // 得分和答案显示

	/**
	 * Overlay created by move on each call, used to fly a key view toward its target cell.
	 */
	private ViewGroup anim_mask_layout;// 动画的载体

	/**
	 * Registers this holder as the activity's page listener first, then builds the views; the
	 * spend-time clock starts last, so submit measures time from when the question is shown.
	 */
	public QuesType3Holder(Context context, Question question, int position, int questionCout, String type) {
		S_TaskDetailActivity.setmViewPagerListioner(this);
		// setType hands the question kind to the base holder; the mode string passed in is stored
		// separately in the type field.
		setType(QuestionTypes.M13.toString());
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContext(context);
		this.context = context;
		this.question = question;
		// Stored 1-based for display, so index 2 is shown as 3.
		this.position = position + 1;
		this.questionCout = questionCout;
		this.type = type;
		initView();
		DateDiff.setStartTime();
	}

	/**
	 * Inflates the layout, derives content and realContent from the question, builds the cells,
	 * and then sets up either the keyboard or the result panel according to type.
	 */
	private void initView() {
		setContainer(inflater.inflate(R.layout.s_item_holder3, null));
		title = (TextView) getContainer().findViewById(R.id.description_view);
		voiceBtn = (ImageView) getContainer().findViewById(R.id.imageButton_voice);
		voiceBtn.setVisibility(View.VISIBLE);
		relativeLayout_result = (PercentRelativeLayout) getContainer().findViewById(R.id.relativeLayout_result);
		item_homework_score_type4_succeed = (ImageView) getContainer().findViewById(R.id.item_homework_score_type4_succeed);
		item_homework_score_type4_score_text = (TextView) getContainer().findViewById(R.id.item_homework_score_type4_score_text);
		gv_keyboard = (GridView) getContainer().findViewById(R.id.gv_keyboard);
		gv_input = (GridView) getContainer().findViewById(R.id.gv_input);
		inputAdapter = new InputAdapter(context);
		gv_input.setAdapter(inputAdapter);
		keyBoardAdapter = new KeyBoardAdapter(context);
		gv_keyboard.setAdapter(keyBoardAdapter);
		// Example: position 3 of 10 with title T gives "3、T(3/10)".
		title.setText(position + "、" + question.getQuestionTitle() + "(" + position + "/" + questionCout + ")");
		// Each pass overwrites content, so only the last blank answer is used.
		for (int i = 0; i < question.getBlankAnswer().size(); i++) {
			content = question.getBlankAnswer().get(i).getAnswer();
		}
		// Keeps only what S_StringUtils.isLetter accepts: content "don't" gives realContent "dont"
		// and contentLength 4, which add uses to detect a complete entry.
		for (int i = 0; i < content.length(); i++) {
			if (S_StringUtils.isLetter(content.charAt(i) + "")) {
				realContent = realContent + content.charAt(i);
			}
		}
		contentLength = realContent.length();
		// initInput must run after content is read, and it turns "..." into "%", which is why the
		// result texts map "%" back to "...".
		initInput();
		// StuDoWork, reDone and Exercise all start with the lower-case keyboard and the result
		// panel hidden; they differ only in how add submits.
		if ("StuDoWork".equals(type)) {
			gv_keyboard.setVisibility(View.VISIBLE);
			relativeLayout_result.setVisibility(View.GONE);
			initLowerCaseData();
		}

		if ("reDone".equals(type) || "Exercise".equals(type)) {
			relativeLayout_result.setVisibility(View.GONE);
			gv_keyboard.setVisibility(View.VISIBLE);
			initLowerCaseData();
		}

		// Detail modes are read-only: the keyboard is hidden and the panel shows either the
		// success message or the expected answer, the latter also when there is no student answer.
		if ("StuDetails".equals(type) || "TeaDetail".equals(type)) {
			if (question.getStuAnswer() != null) {
				int isRight = question.getStuAnswer().getIsRight();
				for (int i = 0; i < question.getBlankAnswer().size(); i++) {
					question.getBlankAnswer().get(i).getAnswer();
				}
				// An isRight of 0 is shown as wrong; any other value is shown as correct.
				if (isRight == 0) {
					item_homework_score_type4_score_text.setText("正确答案  : " + content.replace("%", "..."));
					item_homework_score_type4_score_text.setTextColor(context.getResources().getColor(R.color.s_red_DD6147));
					item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_cry);
				} else {
					item_homework_score_type4_score_text.setText("恭喜你,答对了~");
					item_homework_score_type4_score_text.setTextColor(context.getResources().getColor(R.color.s_green_64a935));
					item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_smile);
				}
			} else {
				item_homework_score_type4_score_text.setText("正确答案  : " + content.replace("%", "..."));
				item_homework_score_type4_score_text.setTextColor(context.getResources().getColor(R.color.s_red_DD6147));
				item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_cry);
			}
			gv_keyboard.setVisibility(View.GONE);
			relativeLayout_result.setVisibility(View.VISIBLE);
		}

		// Playback runs only when an audio URL exists; the listeners are attached to the shared
		// player from MediaPlayerUtil.getInstance after playback is requested.
		voiceBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!S_StringUtils.isEmpty(question.getMp3Url())) {
					FrameView.getInstance(voiceBtn, getContext());
					MediaPlayerUtil.playFromIntenet(getContext(), question.getMp3Url());
					MediaPlayerUtil.getInstance().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							// isStay comes from onState; when it is true the prepared audio is
							// stopped instead of started, and the frame animation is not run.
							if (!isStay()) {
								FrameView.start();
								mp.start();
							} else {
								mp.stop();
							}
						}
					});

					// On an error the button image is reset and this listener is removed;
					// returning false makes MediaPlayer also call the completion listener.
					MediaPlayerUtil.getInstance().setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							mp.stop();
							FrameView.stop();
							voiceBtn.setBackgroundResource(R.drawable.voice_img3);
							Toast_Util.ToastString(getContext(), "播放音频URL出错");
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
	 * Builds one cell per character of content, each with an empty name, type "0" and the
	 * character as realAnswer, and puts the cursor on the first cell. For a stored answer outside
	 * reDone mode, the saved letters are spread back into the cells.
	 */
	private void initInput() {
		inputList = new ArrayList<S_M3_KeyBoardBean>();
		// 已做M13题
		if (question.getStuAnswer() != null && !"reDone".equals(type)) {
			String answer = question.getStuAnswer().getAnswer();
			if (content.contains("...")) {
				// Collapsing "..." to "%" makes the ellipsis a single cell, which InputAdapter
				// draws as "..." again.
				content = content.replace("...", "%");
				for (int i = 0; i < content.length(); i++) {
					bean = new S_M3_KeyBoardBean();
					bean.setName("");
					bean.setType("0");
					bean.setRealAnswer(content.charAt(i) + "");
					inputList.add(bean);
				}
			} else {
				for (int i = 0; i < content.length(); i++) {
					bean = new S_M3_KeyBoardBean();
					bean.setName("");
					bean.setType("0");
					bean.setRealAnswer(content.charAt(i) + "");
					inputList.add(bean);
				}
			}

			inputList.get(0).setType("1");
			String stuAnswer = answer;
			// Inserting a "%" at each non-letter index lines a letters-only answer up with the
			// cells. Example: content "don't" and answer "dont" give "don%t", so the cells are
			// named d, o, n, %, t.
			for (int i = 0; i < content.length(); i++) {
				if (!S_StringUtils.isLetter(content.charAt(i) + "")) {
					stuAnswer = stuAnswer.substring(0, i) + "%" + stuAnswer.substring(i, stuAnswer.length());
				}
			}

			for (int i = 0; i < inputList.size(); i++) {
				inputList.get(i).setName(stuAnswer.charAt(i) + "");
			}
		} else {
			// 新做M13题
			if (content.contains("...")) {
				content = content.replace("...", "%");
				for (int i = 0; i < content.length(); i++) {
					bean = new S_M3_KeyBoardBean();
					bean.setName("");
					bean.setType("0");
					bean.setRealAnswer(content.charAt(i) + "");
					inputList.add(bean);
				}
			} else {
				for (int i = 0; i < content.length(); i++) {
					bean = new S_M3_KeyBoardBean();
					bean.setName("");
					bean.setType("0");
					bean.setRealAnswer(content.charAt(i) + "");
					inputList.add(bean);
				}
			}

			// The size check leaves no cursor when content is empty.
			if (inputList != null && inputList.size() > 0) {
				inputList.get(0).setType("1");
			}
		}
		inputAdapter.setList(inputList);

	}

	/**
	 * Moves the cursor to the tapped cell; clearing every flag first keeps at most one cell
	 * marked. The tapped cell may be a non-letter, and add then skips past it.
	 */
	private void updateAdapter(int position) {
		for (int i = 0; i < inputList.size(); i++) {
			inputList.get(i).setType("0");
		}
		inputList.get(position).setType("1");

		inputAdapter.setList(inputList);
	}

	/**
	 * Writes the pressed key into the cursor cell, moves the cursor on, and submits once every
	 * letter cell is filled. Names are written only into letter cells; when the cursor is on a
	 * non-letter, the first letter cell at or after it is filled.
	 */
	private void add(String name) {
		for (int i = 0; i < inputList.size(); i++) {
			if (!"1".equals(inputList.get(i).getType())) {
				continue;
			}
			// Cursor on a non-letter cell, reachable by tapping it: clear all flags, fill the next
			// letter cell j, and put the cursor on j+1, or on 0 when j is the last cell.
			if (!S_StringUtils.isLetter(inputList.get(i).getRealAnswer())) {
				for (int k = 0; k < inputList.size(); k++) {
					inputList.get(k).setType("0");
				}
				for (int j = i; j < inputList.size(); j++) {
					if (S_StringUtils.isLetter(inputList.get(j).getRealAnswer())) {
						inputList.get(j).setName(name);
						if (j == inputList.size() - 1) {
							inputList.get(0).setType("1");
						} else {
							inputList.get(j + 1).setType("1");
						}
						break;
					}
				}
				break;
			}

			// From the last cell the cursor wraps to the first, so further typing overwrites
			// filled cells.
			if (i == inputList.size() - 1) {
				inputList.get(i).setType("0");
				inputList.get(i).setName(name);
				inputList.get(0).setType("1");
			} else {
				// The next cell is a letter, so the cursor simply moves one step.
				if (S_StringUtils.isLetter(inputList.get(i + 1).getRealAnswer())) {
					inputList.get(i).setName(name);
					inputList.get(i).setType("0");
					inputList.get(i + 1).setType("1");
				} else {
					// The next cell is a non-letter, so the cursor jumps two. Example: in
					// d,o,n,',t with the cursor on n (index 2), n is filled and the cursor lands
					// on t (index 4). If i+2 is past the end, it wraps to 0.
					inputList.get(i).setName(name);
					inputList.get(i).setType("0");
					inputList.get(i + 2 < inputList.size() ? i + 2 : 0).setType("1");
				}
			}

			break;
		}
		inputAdapter.setList(inputList);
		// Concatenates all cell names; empty names add nothing, so for cells filled by add the
		// length reaches contentLength once each letter cell holds one character.
		String myAnswer = "";
		for (int i = 0; i < inputList.size(); i++) {
			myAnswer = myAnswer + inputList.get(i).getName();

		}
		if (myAnswer.length() == contentLength) {
			// In reDone and Exercise modes the first complete entry is final: reDone is cleared so
			// letter keys stop reaching add, the keyboard is hidden, and the cursor is removed
			// before the outcome is sent.
			if ("reDone".equals(type) || "Exercise".equals(type)) {
				reDone = false;
				gv_keyboard.setVisibility(View.GONE);
				for (int i = 0; i < inputList.size(); i++) {
					inputList.get(i).setType("0");
				}
				inputAdapter.setList(inputList);
				if (myAnswer.equals(realContent)) {
					submitReDone("1");
				} else {
					submitReDone("0");
				}
			}
			// In StuDoWork the keyboard stays up, so any later key press that leaves all letter
			// cells filled submits again.
			if ("StuDoWork".equals(type)) {
				if (myAnswer.equals(realContent)) {
					submit(myAnswer, "1");
				} else {
					submit(myAnswer, "0");
				}
			}
		}
	}

	/**
	 * Backspace. A letter cursor cell with a name only loses that name, and the cursor stays. An
	 * empty one moves the cursor back and clears the previous letter cell. A cursor on a
	 * non-letter cell, or an empty first cell, changes nothing.
	 */
	private void delete() {
		for (int i = 0; i < inputList.size(); i++) {
			if ("1".equals(inputList.get(i).getType())) {
				if (S_StringUtils.isLetter(inputList.get(i).getRealAnswer())) {
					if (S_StringUtils.isEmpty(inputList.get(i).getName())) {
						if (i - 1 >= 0) {
							// Previous cell is a non-letter: clear all flags, walk back to the
							// nearest letter cell, empty it and put the cursor there. Example:
							// d,o,n,',t with t empty at index 4 clears n at index 2. The scan then
							// goes on forward, but no later cell is marked.
							if (!S_StringUtils.isLetter(inputList.get(i - 1).getRealAnswer())) {
								for (int k = 0; k < inputList.size(); k++) {
									inputList.get(k).setType("0");
								}
								for (int j = i - 1; j >= 0; j--) {
									if (S_StringUtils.isLetter(inputList.get(j).getRealAnswer())) {
										inputList.get(j).setName("");
										if (j == 0) {
											inputList.get(0).setType("1");
										} else {
											inputList.get(j).setType("1");
										}
										break;
									}
								}
								continue;
							} else {
								// Plain step back: the cursor moves from i to i-1, and that cell's
								// name is cleared.
								inputList.get(i).setType("0");
								inputList.get(i - 1).setName("");
								inputList.get(i - 1).setType("1");
							}
						}
					} else {
						inputList.get(i).setName("");
					}
				}
			}
		}
		inputAdapter.setList(inputList);
	}

	/**
	 * Clears every name and puts the cursor on cell 0; bound to a long press on the delete key.
	 * inputList must hold at least one cell, because get(0) is called.
	 */
	private void DeleteAll() {
		for (int k = 0; k < inputList.size(); k++) {
			inputList.get(k).setName("");
			inputList.get(k).setType("0");
		}
		inputList.get(0).setType("1");
		inputAdapter.setList(inputList);
	}

	/**
	 * Saves a StuDoWork answer. The TreeMap keeps the parameters sorted by key name for
	 * S_XUtilsNetwork.doPostRequest. SpendTime is the minute count DateDiff reports since the
	 * timer last started.
	 */
	private void submit(String answer, String IsRight) {
		Map<String, Object> map = new TreeMap<String, Object>();
		map.put("StudentID", SharedPreferencesUtil.getUserID());
		map.put("StuTaskID", SharedPreferencesUtil.getStuTaskID());
		map.put("ParentID", question.getParentID());
		map.put("QuestionID", question.getQuestionID());
		map.put("SpendTime", DateDiff.getMinutes() + "");
		map.put("IsRight", IsRight);
		map.put("StuAnswer", answer);

		map.put("Award", "0");
		map.put("AnswerSystem", "android");

		// The host is read from the syslearning.host system property, with a fixed fallback.
		S_XUtilsNetwork.doPostRequest("http://" + System.getProperty("syslearning.host", "203.0.113.5") + ":5050/SunnyTask/Api/StudentTask/SaveStuAnswer", map, new S_NetworkCallBack<String>() {

			@Override
			public void onSuccess(String soapObject) {
				S_MyLog.i("保存非跟读题答案success=========" + soapObject);
				// The done flag is what onResult reports to the activity; restarting the timer
				// makes a later resubmission count only the time since this save.
				question.setDone(true);
				DateDiff.setStartTime();
			}

			@Override
			public void onFailure(String error) {
				S_MyLog.i("保存非跟读题答案fail=========" + error);
				// The question is not marked done here, so onResult keeps returning false until a
				// save succeeds.
				Toast_Util.ToastString(getContext(), "保存答案失败,请重新作答");
			}
		});
	}

	/**
	 * Renders the answer cells. Letter cells show the typed name, with a border that marks the
	 * cursor; "%" cells show "..."; other characters show themselves and cannot be edited.
	 */
	class InputAdapter extends S_ListItemAdapter<S_M3_KeyBoardBean> {

		public InputAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Recycled views keep their Holder in the tag, so the child lookups run only once per
			// row view.
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(context, R.layout.s_m3_input_item, null);
				holder.input_tv = (TextView) convertView.findViewById(R.id.input_tv);
				holder.m3_tv_position = (TextView) convertView.findViewById(R.id.m3_tv_position);
				holder.input_ll = (PercentLinearLayout) convertView.findViewById(R.id.input_ll);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// 设置呼吸灯的动画
			AlphaAnimation animation = new AlphaAnimation(0f, 1f);
			animation.setDuration(1000);
			animation.setRepeatCount(1000000);
			holder.m3_tv_position.setAnimation(animation);

			final S_M3_KeyBoardBean bean = myList.get(position);
			if (S_StringUtils.isLetter(bean.getRealAnswer())) {
				holder.input_tv.setText(bean.getName());
				// Detail modes draw every letter cell with the plain border and no indicator,
				// whatever its cursor flag.
				if ("StuDetails".equals(type) || "TeaDetail".equals(type)) {
					holder.input_ll.setBackgroundResource(R.drawable.s_m3_blue_stoke);
					holder.m3_tv_position.setVisibility(View.GONE);
				} else {
					if ("1".equals(bean.getType())) {
						holder.input_ll.setBackgroundResource(R.drawable.s_m3_orange_stoke);
						holder.m3_tv_position.setVisibility(View.VISIBLE);
					} else {
						holder.input_ll.setBackgroundResource(R.drawable.s_m3_blue_stoke);
						holder.m3_tv_position.setVisibility(View.GONE);
					}
				}

			} else if ("%".equals(bean.getRealAnswer())) {
				holder.input_tv.setText("...");
			} else {
				holder.input_tv.setText(bean.getRealAnswer());
			}

			holder.input_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps are ignored in the read-only modes and in hightWrongLook; otherwise
					// they move the cursor through updateAdapter.
					if ("StuDetails".equals(type) || "TeaDetail".equals(type)||"hightWrongLook".equals(type)) {

					} else {
						updateAdapter(position);
					}
				}
			});
			return convertView;
		}

		class Holder {
			private TextView input_tv;
			private TextView m3_tv_position;
			private PercentLinearLayout input_ll;
		}
	}

	/**
	 * Renders the key grid and routes taps: delete calls delete, a long press on delete calls
	 * DeleteAll, shift swaps the lower- and upper-case lists, and any other key goes to add while
	 * reDone is true.
	 */
	class KeyBoardAdapter extends S_ListItemAdapter<S_M3_KeyBoardBean> {

		public KeyBoardAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(context, R.layout.s_m3_keyboard_item, null);
				holder.keyboard_tv = (TextView) convertView.findViewById(R.id.keyboard_tv);
				holder.keyboard_ll = (LinearLayout) convertView.findViewById(R.id.keyboard_ll);
				holder.keyboard_ll_iv = (LinearLayout) convertView.findViewById(R.id.keyboard_ll_iv);
				holder.keyboard_iv = (ImageView) convertView.findViewById(R.id.keyboard_iv);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final S_M3_KeyBoardBean bean = myList.get(position);
			holder.keyboard_tv.setText(bean.getName());
			// These three special keys share the orange background.
			if (bean.getName().equals("delete") || bean.getName().equals("’") || bean.getName().equals("一")) {
				holder.keyboard_ll.setBackgroundResource(R.drawable.s_m3_bg_orange);
			}
			if (bean.getName().equals("delete")) {
				holder.keyboard_tv.setVisibility(View.GONE);
				holder.keyboard_ll_iv.setVisibility(View.VISIBLE);
				holder.keyboard_iv.setBackgroundResource(R.drawable.s_keyboard_delete);
			}
			// The shift key's type holds its state: "0" draws the unpressed image and "1" the
			// pressed one.
			if (bean.getName().equals("↑")) {
				if (bean.getType().equals("0")) {
					holder.keyboard_ll.setBackgroundResource(R.drawable.s_m3_bg_unpress_orange);
				} else {
					holder.keyboard_ll.setBackgroundResource(R.drawable.s_m3_bg_press_orange);
				}
				holder.keyboard_tv.setVisibility(View.GONE);
				holder.keyboard_ll_iv.setVisibility(View.VISIBLE);
				holder.keyboard_iv.setBackgroundResource(R.drawable.s_keyboard_arrow);
			}

			holder.keyboard_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("StuDetails".equals(type) || "TeaDetail".equals(type)) {

					} else {
						if (bean.getName().equals("delete") && !"hightWrongLook".equals(type)) {
							delete();
						} else if (bean.getName().equals("↑")) {
							// The flag is set on the current bean, but the list is then replaced;
							// the upper-case list creates its shift key with type "1" and the
							// lower-case list with "0", which is what keeps the toggle state.
							if (bean.getType().equals("0")) {
								myList.get(position).setType("1");
								initCapitalData();
							} else {
								myList.get(position).setType("0");
								initLowerCaseData();
							}
						} else {
							// reDone is false after a reDone or Exercise entry was sent, which
							// blocks more letters until a failed save resets it.
							if (reDone) {
								add(bean.getName());
							}
						}
					}
				}
			});

			// Returning true consumes the long press, so the click handler does not also delete a
			// single letter.
			holder.keyboard_ll.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (bean.getName().equals("delete")) {
						DeleteAll();
					}
					return true;
				}
			});

			return convertView;
		}

		class Holder {
			private LinearLayout keyboard_ll;
			private TextView keyboard_tv;
			private LinearLayout keyboard_ll_iv;
			private ImageView keyboard_iv;
		}
	}

	/**
	 * Builds the 30 lower-case keys in grid order: ten letters, nine letters, delete, shift, seven
	 * letters, then two symbol keys. initCapitalData uses the same order, so each key keeps its
	 * grid position across the toggle.
	 */
	private void initLowerCaseData() {
		keyBoardList = new ArrayList<S_M3_KeyBoardBean>();
		bean = new S_M3_KeyBoardBean();
		bean.setName("q");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("w");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("e");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("r");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("t");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("y");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("u");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("i");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("o");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("p");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("a");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("s");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("d");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("f");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("g");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("h");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("j");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("k");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("l");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("delete");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("↑");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("z");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("x");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("c");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("v");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("b");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("n");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("m");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("’");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("一");
		bean.setType("0");
		keyBoardList.add(bean);
		// Replacing the adapter's list redraws the whole keyboard.
		keyBoardAdapter.setList(keyBoardList);
	}

	/**
	 * Upper-case twin of initLowerCaseData; besides letter case, the only difference is the shift
	 * key created with type "1", so it draws as pressed.
	 */
	private void initCapitalData() {
		keyBoardList = new ArrayList<S_M3_KeyBoardBean>();
		bean = new S_M3_KeyBoardBean();
		bean.setName("Q");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("W");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("E");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("R");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("T");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("Y");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("U");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("I");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("O");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("P");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("A");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("S");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("D");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("F");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("G");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("H");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("J");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("K");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("L");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("delete");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("↑");
		bean.setType("1");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("Z");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("X");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("C");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("V");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("B");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("N");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("M");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("’");
		bean.setType("0");
		keyBoardList.add(bean);
		bean = new S_M3_KeyBoardBean();
		bean.setName("一");
		bean.setType("0");
		keyBoardList.add(bean);
		keyBoardAdapter.setList(keyBoardList);
	}

	/**
	 * Sends the result of a redo or exercise attempt as one JSON object in the form field FormData
	 * to Config.SaveStuWrongQue; only isRight is sent, not the typed letters. The result panel is
	 * shown only when the reply's Success field is the string "true".
	 */
	private void submitReDone(final String isRight) {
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
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String optString = jsonObject.optString("Success");
					// optString returns an empty string when Success is missing, which counts as
					// not successful.
					if ("true".equals(optString)) {
						if ("1".equals(isRight)) {
							item_homework_score_type4_score_text.setText("恭喜你,答对了~");
							item_homework_score_type4_score_text.setTextColor(context.getResources().getColor(R.color.s_green_64a935));
							item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_smile);
						} else {
							item_homework_score_type4_score_text.setText("正确答案  : " + content.replace("%", "..."));
							item_homework_score_type4_score_text.setTextColor(context.getResources().getColor(R.color.s_red_DD6147));
							item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_cry);
						}
						gv_keyboard.setVisibility(View.GONE);
						relativeLayout_result.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The timer restarts after every successful HTTP reply, whatever the Success field
				// says.
				DateDiff.setStartTime();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				S_MyLog.i("保存答案fail=========" + s);
				// Failure reopens input: reDone is restored, the keyboard returns and the cursor
				// goes back to cell 0. The typed names stay, so when cell 0 is a letter cell the
				// next key overwrites it and resubmits at once, since all letter cells are still
				// filled.
				reDone = true;
				gv_keyboard.setVisibility(View.VISIBLE);
				inputList.get(0).setType("1");
				inputAdapter.setList(inputList);
				Toast_Util.ToastString(getContext(), "保存答案失败,请重新作答");
			}
		});
	}

	/**
	 * Leaves click handling entirely to QuesBaseHolder.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	/**
	 * Reached through the listener registered in the constructor; stops playback and the speaker
	 * frame animation when the pager moves.
	 */
	@Override
	public void onPageChange() {
		setRecordButtonState();
		FrameView.stop();
	}

	/**
	 * True once question.isDone() holds, which submit's success callback sets; submitReDone does
	 * not set it.
	 */
	@Override
	public boolean onResult() {
		boolean accomplish = true;
		if (!question.isDone()) {
			accomplish = false;
		}

		return accomplish;
	}

	/**
	 * Runs the base reduction step, then stores the stay flag that the audio onPrepared callback
	 * checks.
	 */
	@Override
	public void onState(boolean isStay) {
		reduction();
		setStay(isStay);
	}

	public void setRecordButtonState() {
		MediaPlayerUtil.stop();
	}

	/**
	 * Flies the key view v from start_location to the cell add would fill, then calls add(name)
	 * when the flight ends. The target is the cursor cell, or the first letter cell after it when
	 * the cursor is on a non-letter.
	 */
	private void move(final View v, int[] start_location, final String name) {
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		final View view = addViewToAnimLayout(anim_mask_layout, v, start_location);
		int[] end_location = new int[2];
		for (int i = 0; i < inputList.size(); i++) {
			if ("1".equals(inputList.get(i).getType())) {
				if (!S_StringUtils.isLetter(inputList.get(i).getRealAnswer())) {
					for (int j = i; j < inputList.size(); j++) {
						if (S_StringUtils.isLetter(inputList.get(j).getRealAnswer())) {
							PercentLinearLayout pl = (PercentLinearLayout) gv_input.getChildAt(j);
							TextView tv = (TextView) pl.findViewById(R.id.input_tv);
							tv.getLocationInWindow(end_location);

							// endX is relative to the start point: the start x is subtracted, then
							// the cell's left edge and twice the text view's left offset are
							// added. Example: start x 300, cell left 120 and text left 10 give
							// endX -160.
							int endX = 0 - start_location[0] + pl.getLeft() + tv.getLeft() * 2;// 动画位移的X坐标
							// Both points are window coordinates, so endY is the vertical distance
							// to the target text.
							int endY = end_location[1] - start_location[1];// 动画位移的y坐标

							TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
							translateAnimationX.setInterpolator(new LinearInterpolator());
							translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
							translateAnimationX.setFillAfter(true);
							TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
							translateAnimationY.setInterpolator(new AccelerateInterpolator());
							translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
							translateAnimationX.setFillAfter(true);

							// AnimationSet(false) lets each part keep its own interpolator, so x
							// moves linearly while y accelerates, bending the path into a curve;
							// setDuration on the set applies 800 ms to both.
							AnimationSet set = new AnimationSet(false);
							set.setFillAfter(false);
							set.addAnimation(translateAnimationY);
							set.addAnimation(translateAnimationX);
							set.setDuration(800);// 动画的执行时间
							view.startAnimation(set);
							// 动画结束监听
							set.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
									v.setVisibility(View.VISIBLE);
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									// Hiding v before add means the letter appears in its cell
									// only after the flight.
									v.setVisibility(View.GONE);
									add(name);
								}
							});

							break;
						}
					}
					break;
				} else {
					// Cursor already on a letter cell: the flight goes straight to it, with the
					// same offsets as above.
					PercentLinearLayout pl = (PercentLinearLayout) gv_input.getChildAt(i);
					TextView tv = (TextView) pl.findViewById(R.id.input_tv);
					tv.getLocationInWindow(end_location);

					int endX = 0 - start_location[0] + pl.getLeft() + tv.getLeft() * 2;// 动画位移的X坐标
					int endY = end_location[1] - start_location[1];// 动画位移的y坐标

					TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
					translateAnimationX.setInterpolator(new LinearInterpolator());
					translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
					translateAnimationX.setFillAfter(true);
					TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
					translateAnimationY.setInterpolator(new AccelerateInterpolator());
					translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
					translateAnimationX.setFillAfter(true);

					AnimationSet set = new AnimationSet(false);
					set.setFillAfter(false);
					set.addAnimation(translateAnimationY);
					set.addAnimation(translateAnimationX);
					set.setDuration(800);// 动画的执行时间
					view.startAnimation(set);
					// 动画结束监听
					set.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							v.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							v.setVisibility(View.GONE);
							add(name);
						}
					});

					break;
				}
			}

		}

	}

	/**
	 * 创建动画层
	 */
	private ViewGroup createAnimLayout() {
		// context must be an Activity, because the overlay is added to its window's decor view;
		// the full-size transparent layout lets the moving view be placed by window coordinates.
		ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		// Each overlay gets the fixed id Integer.MAX_VALUE, and move adds a new one on every call.
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * 将view添加到动画层
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
		// Turns the window location into left and top margins, so the view appears at that point
		// inside the full-size overlay; the same view is returned, with only its layout params
		// replaced.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

}
