/*
 * Helpers for a homework app that filter and order question lists by unit, section and sort
 * fields, build task titles and book names from unit and grade data, and turn seconds, option
 * numbers and media URLs into display text or playable sources. The answer-saving and submit
 * methods post form data with xUtils `HttpUtils` and report the outcome asynchronously: through
 * logs, the question's finish flag, or `Handler` messages. `SortQuestion` must run before its
 * results are used, because it writes parent titles, parent order and per-question scores into the
 * child `Question` objects. The only shared mutable state is the static `lastClickTime` used by
 * `isFastDoubleClick`.
 */
package com.zalrino.sunnytask.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.king.syslearning.R;
import com.zalrino.sunnytask.bean.AllUnitInfo;
import com.zalrino.sunnytask.bean.AllUnitInfo.BookReelInfo;
import com.zalrino.sunnytask.bean.AllUnitInfo.GradeInfo;
import com.zalrino.sunnytask.bean.AllUnitInfo.QuestionInfo;
import com.zalrino.sunnytask.bean.AllUnitInfo.UnitInfo;
import com.zalrino.sunnytask.bean.BookInfo;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.bean.Question.SelectList;
import com.zalrino.sunnytask.bean.QuestionTypes;
import com.zalrino.sunnytask.config.Config;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionUtil {

	/** 得到题目列表里不重复的题目类型（section），按出现顺序 */
	public ArrayList<String> filterTypeBySelectionAndSort(ArrayList<QuestionInfo> questionInfos) {
		// Sections are compared with `equals`, so input sections [A, B, A, C] give [A, B, C]. An
		// empty input returns an empty list.
		ArrayList<String> questionType = new ArrayList<String>();
		for (int i = 0; i < questionInfos.size(); i++) {
			if (i == 0) {
				questionType.add(questionInfos.get(i).getSection());
			} else {
				if (SortByPartInUnit(questionType, questionInfos.get(i).getSection())) {
					questionType.add(questionInfos.get(i).getSection());
				}
			}
		}
		return questionType;
	}

	/**
	 * Returns true only when `type` is not yet in `questionType`, so the caller adds a section
	 * only the first time it appears.
	 */
	private boolean SortByPartInUnit(ArrayList<String> questionType, String type) {
		boolean result = true;
		for (int i = 0; i < questionType.size(); i++) {
			if (questionType.get(i).equals(type)) {
				result = false;
				break;
			}
		}
		return result;
	}

	/** 根据单元和题目类型筛选出题目 */
	public ArrayList<QuestionInfo> filterQueByUnitAndSelectionAndSort(int munitID,
			ArrayList<QuestionInfo> questionInfos, String PartType) {
		// The numeric unit id is turned into text before comparing, so 12 matches a `getUnitID()`
		// of "12" but not "012". Matching questions keep their input order; nothing is reordered
		// here.
		String unitID = String.valueOf(munitID);
		ArrayList<QuestionInfo> quetionForSort = new ArrayList<QuestionInfo>();
		ArrayList<QuestionInfo> quetionTemList = new ArrayList<QuestionInfo>();
		for (int i = 0; i < questionInfos.size(); i++) {
			if (questionInfos.get(i).getUnitID().equals(unitID)) {
				if (questionInfos.get(i).getSection().equals(PartType)) {
					quetionTemList.add(questionInfos.get(i));
				}
			}
		}
		quetionForSort.addAll(quetionTemList);
		return quetionForSort;
	}

	private ArrayList<QuestionInfo> SortQuesBySort(ArrayList<QuestionInfo> quetionTemList) {
		ArrayList<QuestionInfo> quetionForSort = new ArrayList<QuestionInfo>();

		for (int i = 0; i < quetionTemList.size(); i++) {
			int j;
			QuestionInfo TempQuestion;
			for (j = i + 1; j < quetionTemList.size() - 1; j++) {
				if (quetionTemList.get(i).getSort() < quetionTemList.get(j).getSort()) {
					TempQuestion = quetionTemList.get(i);
				} else {
					TempQuestion = quetionTemList.get(j);
					i = j;
				}
				quetionTemList.add(TempQuestion);
			}
		}
		return quetionForSort;
	}

	/** 输入框里数值的范围为1~9 */
	private static final int MIN_MARK = 1;
	private static final int MAX_MARK = 9;

	/**
	 * Clamps typed values into the MIN_MARK..MAX_MARK range: typing "0" becomes "1" and "12"
	 * becomes "9".
	 */
	public static void setRegion(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Empty text is left alone so the field can be cleared. The `setText` calls fire
				// this watcher again, but the new value is in range, so the second pass changes
				// nothing.
				if (s.toString() != null && !s.toString().equals("")) {
					int markVal = Integer.parseInt(s.toString());
					if (markVal < MIN_MARK) {
						editText.setText(String.valueOf(MIN_MARK));
					} else if (markVal > MAX_MARK) {
						editText.setText(String.valueOf(MAX_MARK));
					}
				}
			}
		});
	}

	/** 根据单元id查找单元的key */
	public String findUnitKeyByUnitId(ArrayList<UnitInfo> unitInfos, String unitID) {
		// Unit ids are numeric and compared as strings. The first matching unit wins, and null is
		// returned when none matches.
		String keyWord = null;
		for (int i = 0; i < unitInfos.size(); i++) {
			if (String.valueOf(unitInfos.get(i).getUnitID()).equals(unitID)) {
				keyWord = unitInfos.get(i).getKeyWord();
				break;
			}
		}
		return keyWord;
	}

	/** 根据选择的单元拼接字符串 */
	public String appendAllSelectUnit(String currentTime, ArrayList<String> selectUnitStrings) {
		// With currentTime "T" and units ["U1","U2"], the builder holds "T U1,U2," and the delete
		// trims it to "T U1,U2". With an empty list, the delete removes the space instead, giving
		// "T".
		StringBuilder sb = new StringBuilder();
		sb.append(currentTime).append(" ");
		for (int i = 0; i < selectUnitStrings.size(); i++) {
			sb.append(selectUnitStrings.get(i)).append(",");
		}
		// 获取StringBuilder的长度,然后删除最后一个","
		// 参数1代表：起始位置,参数2代表：结束位置
		sb.delete(sb.length() - 1, sb.length());

		Log.e("AssignWorkActivity", "拼接的单元字符串" + sb.toString());
		return sb.toString();
	}

	/** 通过单元id找单元的 key 拼接标题 */
	public String appTaskTitle(String currentTime, ArrayList<UnitInfo> unitInfos, ArrayList<QuestionInfo> questionInfos) {
		// Collects the distinct unit ids of the questions, maps each to its unit keyword without
		// duplicates, and joins them after `currentTime` with `appendAllSelectUnit`.
		ArrayList<String> allUnitIDs = new ArrayList<String>();
		ArrayList<String> unitArrayList = new ArrayList<String>();
		String TaskTitle = null;
		for (int i = 0; i < questionInfos.size(); i++) {
			if (i == 0) {
				allUnitIDs.add(questionInfos.get(i).getUnitID());
			} else if (!allUnitIDs.contains(questionInfos.get(i).getUnitID())) {
				allUnitIDs.add(questionInfos.get(i).getUnitID());
			}
			// Runs after every question, so keywords come out in the order their units are first
			// seen. Units first seen in the same pass follow `unitInfos` order. A unit id with no
			// entry in `unitInfos` adds no keyword.
			for (int j = 0; j < unitInfos.size(); j++) {
				for (int k = 0; k < allUnitIDs.size(); k++) {
					if (String.valueOf(unitInfos.get(j).getUnitID()).equals(allUnitIDs.get(k))) {
						if (!unitArrayList.contains(unitInfos.get(j).getKeyWord())) {
							unitArrayList.add(unitInfos.get(j).getKeyWord());
						}
					}
				}
			}
		}
		TaskTitle = appendAllSelectUnit(currentTime, unitArrayList);
		return TaskTitle;
	}

	/** 求得所有选中的按照单元和题目类型过滤后的题目的总时间 */
	public int SUMTime(ArrayList<QuestionInfo> questionInfos) {
		// Adds each question's `getQuesTimes()`, so an empty list gives 0.
		int SumTime = 0;
		for (int i = 0; i < questionInfos.size(); i++) {
			SumTime += questionInfos.get(i).getQuesTimes();
		}
		return SumTime;
	}

	/** 将question排序、过滤 */
	public ArrayList<Question> SortQuestion(ArrayList<Question> questionInfos) {
		// Splits questions into parents (empty parent id) and children, orders the parents by
		// `TaskQueSort`, links each child to its parent, then builds the final list with
		// `SortChildQuestion`.
		ArrayList<Question> SortquestionInfos = new ArrayList<Question>();
		ArrayList<Question> temParentquestionInfos = new ArrayList<Question>();
		ArrayList<Question> temChildquestionInfos = new ArrayList<Question>();
		ArrayList<Question> realquestionInfos = new ArrayList<Question>();
		int i;
		// `getParentID()` must be non-null, because `equals` is called on it for every question.
		for (i = 0; i < questionInfos.size(); i++) {
			if (questionInfos.get(i).getParentID().equals("")) {
				temParentquestionInfos.add(questionInfos.get(i));
			} else {
				temChildquestionInfos.add(questionInfos.get(i));
			}
		}

		// 获得排好序的大的question
		ArrayList<Question> SortParentquestionInfos = SortParent(temParentquestionInfos);
		// A child copies its parent's title and `TaskQueSort`. A child whose parent id matches no
		// parent in the list is dropped from the result.
		for (i = 0; i < temChildquestionInfos.size(); i++) {
			int j;
			for (j = 0; j < SortParentquestionInfos.size(); j++) {
				if (temChildquestionInfos.get(i).getParentID().equals(SortParentquestionInfos.get(j).getQuestionID())) {
					// 把父题的排序和题名添加到小question里
					temChildquestionInfos.get(i).setParentName(SortParentquestionInfos.get(j).getQuestionTitle());
					temChildquestionInfos.get(i).setTaskQueSort(SortParentquestionInfos.get(j).getTaskQueSort());

					realquestionInfos.add(temChildquestionInfos.get(i));
				}
			}
		}

		// 按大题的顺序整理小题
		return SortChildQuestion(SortParentquestionInfos, realquestionInfos);

	}

	private ArrayList<Question> SortChildQuestion(ArrayList<Question> SortParentQuestionInfos,
			ArrayList<Question> realquestionInfos) {
		// Walks the parents in sorted order. A parent whose model is a big question is emitted
		// with its sorted children attached. For any other model, its children are emitted one by
		// one in place of the parent.
		ArrayList<Question> SortquestionInfos = new ArrayList<Question>();
		for (int i = 0; i < SortParentQuestionInfos.size(); i++) {
			ArrayList<Question> ChildForParentQues = new ArrayList<Question>();
			// Even a big-question parent with no children is still emitted, with an empty
			// small-question list and no score assigned.
			if (isBigQuestion(SortParentQuestionInfos.get(i).getQuestionModel())) {
				int j;
				for (j = 0; j < realquestionInfos.size(); j++) {
					if (SortParentQuestionInfos.get(i).getQuestionID().equals(realquestionInfos.get(j).getParentID())) {
						ChildForParentQues.add(realquestionInfos.get(j));
					}
				}

				// 将每个大题下的小题排序
				ArrayList<Question> SortChildList = SortChildQuesInParrent(ChildForParentQues);

				// 将排好序的小题set到大题的小题集合里
				SortParentQuestionInfos.get(i).setSmallQuestions(SortChildList);

				SortquestionInfos.add(SortParentQuestionInfos.get(i));
			} else {
				// The parent itself is left out here. Its children are added in the order they
				// appear in `realquestionInfos`, without sorting by `getSort()`.
				int j;
				for (j = 0; j < realquestionInfos.size(); j++) {
					if (SortParentQuestionInfos.get(i).getQuestionID().equals(realquestionInfos.get(j).getParentID())) {
						SortquestionInfos.add(realquestionInfos.get(j));
					}
				}
			}
		}
		return SortquestionInfos;
	}

	/**
	 * Checks `questionModel` for an exact match among the models returned by
	 * `QuestionTypes.getBigQuestion()`.
	 */
	private boolean isBigQuestion(String questionModel) {
		boolean result = false;
		String bigQuestion[] = QuestionTypes.getBigQuestion();
		for (int i = 0; i < bigQuestion.length; i++) {
			if (bigQuestion[i].equals(questionModel)) {
				result = true;
				break;
			}
		}
		return result;
	}

	private ArrayList<Question> SortChildQuesInParrent(ArrayList<Question> childForParentQues) {
		int i;
		// In-place selection sort, ascending by `getSort()`. The passed list itself is reordered
		// and returned.
		for (i = 0; i < childForParentQues.size() - 1; i++) {
			int TempMin = i;
			for (int j = i + 1; j < childForParentQues.size(); j++) {
				if (childForParentQues.get(TempMin).getSort() > childForParentQues.get(j).getSort()) {
					TempMin = j;
				}
			}
			if (TempMin != i) {
				Question temQuestion = childForParentQues.get(i);
				childForParentQues.set(i, childForParentQues.get(TempMin));
				childForParentQues.set(TempMin, temQuestion);
			}
		}
		// 将小题排序后，每题平分100分
		float score = childForParentQues.isEmpty() ? 0 : 100f / childForParentQues.size();
		for (i = 0; i < childForParentQues.size(); i++) {
			childForParentQues.get(i).setSmallScore(score);

		}

		return childForParentQues;
	}

	// 将父题目排序
	private ArrayList<Question> SortParent(ArrayList<Question> temParentquestionInfos) {
		// Orders the parent list in place by ascending `getTaskQueSort()` with a selection sort,
		// and returns that same list object.
		ArrayList<Question> SortParentquestionInfos = new ArrayList<Question>();
		for (int k = 0; k < temParentquestionInfos.size() - 1; k++) {
			int min_index = k;
			Question question = temParentquestionInfos.get(min_index);
			for (int i = k + 1; i < temParentquestionInfos.size(); i++) {
				if (temParentquestionInfos.get(i).getTaskQueSort() < temParentquestionInfos.get(min_index)
						.getTaskQueSort()) {
					min_index = i;
					question = temParentquestionInfos.get(i);
				}
			}
			if (min_index != k) {
				Question TemParentQuestion = temParentquestionInfos.get(k);
				temParentquestionInfos.set(k, temParentquestionInfos.get(min_index));
				temParentquestionInfos.set(min_index, TemParentQuestion);
			}
		}

		return temParentquestionInfos;
	}

	// 从列表中找到一条question
	public QuestionInfo findQuesFromList(QuestionInfo questionInfo, ArrayList<QuestionInfo> questionInfos) {
		// Matches on `QuestionID` only and returns the first hit, or null when the id is absent.
		QuestionInfo info = null;
		for (int i = 0; i < questionInfos.size(); i++) {
			if (questionInfo.getQuestionID().equals(questionInfos.get(i).getQuestionID())) {
				info = questionInfos.get(i);
				break;
			}
		}
		return info;
	}

	/** 得到单选题试题答案 */
	public static int getCorrectSelectSort(List<SelectList> list) {
		// `correct` starts at 1 and is compared with `getIsAnswer()`, so this finds the first
		// option whose answer flag equals 1 and returns that option's sort. For a null list, or
		// when no option is flagged, the result is 1.
		int correct = 1;
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (correct == list.get(i).getIsAnswer()) {
					correct = list.get(i).getSort();
					break;
				}
			}
			return correct;
		}
		return correct;
	}

	/** 把序号转换成字母（1->A） */
	public static String getABCDEFG(int i) {
		// Adds 64 to reach the ASCII letters: 1 gives 'A' (65) and 3 gives 'C'.
		return new StringBuilder(String.valueOf((char) (i + 64))).toString();
	}

	/** 选择读取本地文件方式或者从服务器播放 */
	public static void selectMediaSource(Context context, String unitId, String url) {
		// Plays the file in the unit's local folder when it exists; otherwise it streams the URL
		// after `encodeUrl`.
		String path = cutUrlString(unitId, url);
		File file = new File(path);
		if (file.exists()) {
			MediaPlayerUtil.playFromSdCard(context, path);
		} else {
			MediaPlayerUtil.playFromIntenet(context, encodeUrl(url));
		}
	}

	/**
	 * 根据url得到本地文件路径
	 * 
	 * @param url
	 *            是要截取的url
	 * @return 本地文件路径
	 */
	public static String cutUrlString(String unitId, String url) {
		String cutString = "";
		if (url != null && url != "") {
			Log.e("cutUrlString", "url: " + url);
			cutString = url.replace("//", "/").trim();
			Log.e("cutUrlString", "url: " + url);
			String[] temp = cutString.split("/");
			Log.e("cutUrlString", "temp: " + temp.toString());
			cutString =temp[ temp.length - 1].trim();
			if (cutString.contains(".mp3"))
				cutString = Config.MAIN_FOLDER_URL + unitId + Config.MP3_FOLDER + cutString;
			else if (cutString.contains(".jpg"))
				cutString = Config.MAIN_FOLDER_URL + unitId + Config.IMG_FOLDER + cutString;
		}
		Log.e("cutUrlString", "cutString: " + cutString);
		// For a null or empty url, `cutString` stays empty and only the external storage directory
		// path is returned.
		return Environment.getExternalStorageDirectory() + cutString.trim();
	}

	// 将url转码
	public static String encodeUrl(String url) {
		String urlStr = null;
		try {
			urlStr = URLEncoder.encode(url, "utf-8").replaceAll("\\+", "%20");
			urlStr = urlStr.replaceAll("%3A", ":").replaceAll("%2F", "/");
			Log.e("decodeUrl", "url: " + url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return urlStr;
	}

	/** 答案排序 */
	public ArrayList<SelectList> sortSelectList(List<SelectList> list) {
		// In-place ascending selection sort on `getSort()`, returning the reordered input list.
		int i;
		for (i = 0; i < list.size() - 1; i++) {
			int TempMin = i;
			for (int j = i + 1; j < list.size(); j++) {
				if (list.get(TempMin).getSort() > list.get(j).getSort()) {
					TempMin = j;
				}
			}
			if (TempMin != i) {
				SelectList selectList2 = list.get(i);
				list.set(i, list.get(TempMin));
				list.set(TempMin, selectList2);
			}
		}
		// The cast requires the caller to pass an `ArrayList`; any other `List` implementation
		// throws `ClassCastException` here.
		return (ArrayList<SelectList>) list;
	}

	/** M1题：读取题目ID和录音路径 */
	public static void getAppUploadAudioUrl(Context context, Handler handler, List<Question> mPages,
			int mPosition, int isFinish) {
		RequestParams params = new RequestParams();
		if (mPages.get(mPosition).getQuestionModel().trim().equals(QuestionTypes.M1.toString())) {
			mPages.get(mPosition).getQuestionID();
			if (isFinish == 1)
				mPages.get(mPosition).getHighScoreUrl();
			else
				mPages.get(mPosition).getCurrScoreUrl();
		}
	}

	/** 设置分数的颜色 */
	public static void scoreSetTextColor(Context context, TextView result, float score) {
		// The threshold is inclusive: 60 uses the "right" colour, and 59.5 uses the "wrong" one.
		if (score >= 60) {
			result.setTextColor(context.getResources().getColor(R.color.homework_score_textsize_right));
		} else
			result.setTextColor(context.getResources().getColor(R.color.homework_score_textsize_wrong));
	}

	/**
	 * Shared by every caller of `isFastDoubleClick`, so one delay window covers all buttons that
	 * use it.
	 */
	private static long lastClickTime;

	/**
	 * 判断按钮是不是被重复快速点击
	 * 
	 * @param MIN_CLICK_DELAY_TIME
	 *            判断的时间差
	 * @return 短时间内按钮是否被点击
	 */
	public static boolean isFastDoubleClick(long MIN_CLICK_DELAY_TIME) {
		// Only accepted clicks move `lastClickTime`. With a 500 ms window, after an accepted click
		// at 1000 a click at 1300 returns true and keeps 1000, and a click at 1600 returns false
		// and records 1600.
		boolean flag = false;
		long curClickTime = System.currentTimeMillis();
		if ((curClickTime - lastClickTime) < MIN_CLICK_DELAY_TIME) {
			flag = true;
			Log.e("ButtonUtil", "连续点击按钮间隔时间太短");
		} else
			lastClickTime = curClickTime;

		return flag;
	}

	/** 保存学生答案 */
	public static void SaveStuAnswer(Context context, final Question smallQuestion, int sort, int right) {
		// Posts one answer with the student and task ids from `SharedPreferencesUtil`. The request
		// is asynchronous, so the method returns before the server replies.
		NetWorkHelper.IsHaveInternet(context);
		HttpUtils httpUtils = MyHttpUtils.getInstence(context);
		RequestParams params = new RequestParams();
		params.addBodyParameter("StudentID", SharedPreferencesUtil.getUserID()); // 学生id
		params.addBodyParameter("StuTaskID", SharedPreferencesUtil.getStuTaskID()); // 作业id
		params.addBodyParameter("ParentID", smallQuestion.getParentID());
		params.addBodyParameter("QuestionID", smallQuestion.getQuestionID());
		int answerTime = DateDiff.getMinutes();
		if( answerTime == 0){   // 如果没有超过一分钟就算一分钟
			answerTime = 1;
		}
		params.addBodyParameter("SpendTime", String.valueOf(answerTime)); // 答题时间
		params.addBodyParameter("IsRight", String.valueOf(right)); // 对或错
		params.addBodyParameter("StuAnswer", String.valueOf(sort)); // 学生所选的答案
		params.addBodyParameter("StuScore", String.valueOf(smallQuestion.getSmallScore())); // 本题得分
		params.addBodyParameter("Award", String.valueOf(smallQuestion.getAward())); // 鼓励标识
		params.addBodyParameter("AnswerSystem", "android"); // 系统类型
		// The server host is read from the `syslearning.host` system property, with a built-in
		// default. Port and path are fixed.
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":5050/SunnyTask/Api/StudentTask/SaveStuAnswer",
				params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.e(smallQuestion.getQuestionModel().toString(), "保存作业失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(smallQuestion.getQuestionModel().toString(), "保存作业" + responseInfo.result);
				Log.e(smallQuestion.getQuestionModel().toString(), "保存作业成功");
				
				try {
					// Only a parsed reply with `Success` true marks the question finished. A
					// transport failure, a false flag or unparsable JSON leave the flag as it was
					// and are only logged.
					if (new JSONObject(responseInfo.result).getBoolean("Success")) {
						smallQuestion.setFinish(true);  // 保存成功后标记本题已完成
					}
				} catch (JSONException e) {
					Log.e(smallQuestion.getQuestionModel().toString(), "保存作业异常");
				}
			}
		});
	}
	
	/** 保存错题重做答案 */
	public static void SavaReDoAnswer(Context context, final String QuestionId, int isRight) {
		// Only shows a toast; the request below is sent either way.
		if (!NetWorkHelper.IsHaveInternet(context)) {
			Toast_Util.ToastTisString(context, "当前没有网络无法保持作业记录，请连接网络后再重试");
		}
		HttpUtils httpUtils = MyHttpUtils.getInstence(context);
		RequestParams params = new RequestParams();
		// The fields are packed into one JSON object and sent as a single `FormData` body field.
		// If building the JSON throws, the request still goes out without that field.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("StudentID", SharedPreferencesUtil.getUserID());// 学生id
			jsonObject.put("StuTaskID", SharedPreferencesUtil.getStuTaskID()); // 作业id
			jsonObject.put("QuestionID", QuestionId);// 小题id
			jsonObject.put("IsRight", String.valueOf(isRight));// 作答对错标志

			JSONArray jsonArray = new JSONArray();// UrlList里只放一个空值

			jsonArray.put(null);
			jsonObject.put("UrlList", jsonArray);

			params.addBodyParameter(new BasicNameValuePair("FormData", jsonObject.toString()));
		} catch (JSONException e1) {
			Log.e("SavaReDoAnswer", "错题重做解析出错");
		}

		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":5050/SunnyTask/Api/StudentTask/AndroidSaveStuWrongQue", params,
				new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e("SavaReDoAnswer", "错题重做提交失败:" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("SubmitStuAnswer", "提交信息" + responseInfo.result);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(responseInfo.result);
					if (jsonObject.getBoolean("Success")) {
						Log.e("SavaReDoAnswer", "错题重做提交成功" + jsonObject.get("Message"));
					} else {
						Log.e("SavaReDoAnswer", "错题重做提交失败" + jsonObject.get("Message"));
					}
				} catch (JSONException e) {
					Log.e("SavaReDoAnswer", "错题重做提交异常");
				}
			}
		});
	}

	/** 保存学生提交 */
	public static void SubmitStuAnswer(Context context, final Handler handler) {
		// Submits the whole task for the stored student and task ids, and reports the outcome to
		// `handler` as an empty message.
		HttpUtils httpUtils = MyHttpUtils.getInstence(context);
		RequestParams params = new RequestParams();
		params.addBodyParameter("StudentID", SharedPreferencesUtil.getUserID()); // 学生id
		params.addBodyParameter("StuTaskID", SharedPreferencesUtil.getStuTaskID()); // 作业id

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":5050/SunnyTask/Api/StudentTask/SubmitTask",
				params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.e("SubmitStuAnswer", "提交作业失败");
				handler.sendEmptyMessage(17895698);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("SubmitStuAnswer", "提交作业成功" + responseInfo.result);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(responseInfo.result);
					// 17895697 is sent only when `Success` is true. A false flag, a transport
					// failure or a JSON error all send 17895698.
					if (jsonObject.getBoolean("Success")) {
						handler.sendEmptyMessage(17895697);
					} else {
						handler.sendEmptyMessage(17895698);
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(17895698);
					e.printStackTrace();
				}

			}
		});
	}

	/** If the time is less than 1 min it's 1 min. 把秒数转换成可以显示的分钟 */
	public static String transfationTime(int secound) {
		// Partial minutes round up: 125 s gives "3分钟", 120 s gives "2分钟", 30 s gives "1分钟" and 0 s
		// gives "0分钟".
		String timeText = null;
		StringBuilder sb = new StringBuilder();
		if (secound / 60 != 0 ) {
			int remain = secound % 60 ;
			if( remain == 0){
				sb.append(secound / 60 ).append("分钟");
			}
			else{
				sb.append(secound / 60 + 1).append("分钟");
			}
			timeText = sb.toString();
		} else if (secound % 60 == 0) {
			sb.append("0分钟");
			timeText = sb.toString();
		} else if (secound % 60 != 0) {
			sb.append("1分钟");
			timeText = sb.toString();
		}
		return timeText;
	}

	public static CharSequence textHandle(final Context context, String text) {
		ImageGetter imageGetter = new ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				// Each `img` source must be a decimal drawable resource id. Any other text makes
				// `parseInt` throw.
				int id = Integer.parseInt(source);
				Drawable d = context.getResources().getDrawable(id);
				// 进行本地显示
				// 设置图片大小，不设置的话图片不会显示
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				return d;
			}
		};

		// Image tags go through `imageGetter`; the null tag handler leaves unknown tags to
		// `Html`'s default handling.
		CharSequence charSequence = Html.fromHtml(text, imageGetter, null);
		return charSequence;
	}

	/** 得到所有的课本 */
	public ArrayList<BookInfo> getAllBooks(AllUnitInfo allUnitInfo) {
		// Copies every reel and grade into new inner-class instances of `allUnitInfo`, then pairs
		// every grade with every reel.
		ArrayList<GradeInfo> gradeInfos = allUnitInfo.getGradeList();
		ArrayList<BookReelInfo> bookInfos = allUnitInfo.getBookReelList();
		ArrayList<AllUnitInfo.BookReelInfo> temBookReelInfos = new ArrayList<AllUnitInfo.BookReelInfo>();
		ArrayList<AllUnitInfo.GradeInfo> temGradeInfos = new ArrayList<AllUnitInfo.GradeInfo>();
		ArrayList<BookInfo> bookInfos2 = new ArrayList<BookInfo>();

		int i;
		for (i = 0; i < bookInfos.size(); i++) {
			BookReelInfo bookReelInfo = allUnitInfo.new BookReelInfo(bookInfos.get(i).getBookReelID(), bookInfos.get(i)
					.getBookReelName());
			temBookReelInfos.add(bookReelInfo);
		}

		for (i = 0; i < gradeInfos.size(); i++) {
			AllUnitInfo.GradeInfo gradeInfo = allUnitInfo.new GradeInfo(gradeInfos.get(i).getGradeID(), gradeInfos
					.get(i).getGradeName());
			temGradeInfos.add(gradeInfo);
		}

		// Pairs are built grade first: grades g1, g2 and reels r1, r2 give (g1,r1), (g1,r2),
		// (g2,r1), (g2,r2).
		for (i = 0; i < temGradeInfos.size(); i++) {
			for (int j = 0; j < temBookReelInfos.size(); j++) {
				bookInfos2.add(new BookInfo(temGradeInfos.get(i).getGradeID(), temGradeInfos.get(i).getGradeName(),
						temBookReelInfos.get(j).getBookReelID(), temBookReelInfos.get(j).getBookReelName()));
			}
		}
		return bookInfos2;

	}

	/** 得到课本（年级+上下） */
	public ArrayList<String> getBooksString(AllUnitInfo allUnitInfo) {
		// Joins grade name and reel name for each book from `getAllBooks`, in the same order.
		ArrayList<String> booksString = new ArrayList<String>();
		ArrayList<BookInfo> bookInfos = getAllBooks(allUnitInfo);
		for (int i = 0; i < bookInfos.size(); i++) {
			booksString.add(new StringBuilder(String.valueOf(bookInfos.get(i).getGradeName())).append(
					bookInfos.get(i).getBookReelName()).toString());
		}

		return booksString;
	}

	public String appendBookNameByGradeIdAndbookReelID(String GradeId, String reelID, AllUnitInfo allUnitInfo) {
		// Neither loop breaks, so the last matching grade and reel win. Grade ids are compared
		// directly, while reel ids are turned into strings first.
		ArrayList<AllUnitInfo.GradeInfo> gradeInfos = allUnitInfo.getGradeList();
		ArrayList<AllUnitInfo.BookReelInfo> bookReelInfos = allUnitInfo.getBookReelList();
		String gradeNameString = null;
		String bookReelNameString = null;
		Log.e("GradeId", "传进来的GradeId========" + GradeId);
		Log.e("GradeId", "传进来的ReelInfo========" + reelID);
		int i;
		for (i = 0; i < gradeInfos.size(); i++) {
			Log.e("GradeId", "GradeId========" + gradeInfos.get(i).getGradeID());
			if (GradeId.equals(gradeInfos.get(i).getGradeID())) {
				Log.e("aaa", "bbbbbbbbbbbbbb");
				gradeNameString = gradeInfos.get(i).getGradeName();
			}
		}

		for (i = 0; i < bookReelInfos.size(); i++) {
			Log.e("GradeId", "ReelInfo========" + bookReelInfos.get(i).getBookReelID());
			if (reelID.equals(String.valueOf(bookReelInfos.get(i).getBookReelID()))) {
				Log.e("aaa", "bbbbbbbbbbbbbb");
				bookReelNameString = bookReelInfos.get(i).getBookReelName();
			}
		}

		// When no grade or no reel matches, the missing part is appended as the text "null".
		return new StringBuilder(String.valueOf(gradeNameString)).append(bookReelNameString).toString();
	}

	/** 根据版本ID获得版本名称 */
	public String findEditionName(String editionID, AllUnitInfo allUnitInfo) {
		// Edition ids are compared as strings. The first match is returned, or null when none
		// matches.
		ArrayList<AllUnitInfo.EditionInfo> editionInfos = allUnitInfo.getEditionList();
		String editionName = null;
		for (int i = 0; i < editionInfos.size(); i++) {
			if (String.valueOf(editionInfos.get(i).getEditionID()).equals(editionID)) {
				editionName = editionInfos.get(i).getEditionName();
				break;
			}
		}

		return editionName;
	}
}
