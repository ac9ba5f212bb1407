/*
 * Shows a student's learning tasks for one semester, split into an "all" tab and an "unfinished"
 * tab, with pull-to-refresh paging and a semester picker. Each resume runs haveNet, which checks
 * connectivity, loads the semester list through getSemester and then the first task page through
 * getStutasks. Pull gestures, tab changes and semester changes call getStutasks again. The fields
 * position, page, Semester, isRefresh and isLoadMore are set before a request and read by the
 * request builder and its callbacks to decide which panel to show and whether to replace or append
 * rows. Most branches hide every other status panel explicitly, so one panel or the list is
 * visible at a time.
 */
package com.zalrino.sunnytask.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.king.syslearning.R;
import com.zalrino.sunnytask.activity.EcriseActivity;
import com.zalrino.sunnytask.activity.S_HelpActivity;
import com.zalrino.sunnytask.activity.S_PreparedActivity;
import com.zalrino.sunnytask.activity.S_TaskDetailActivity;
import com.zalrino.sunnytask.activity.S_TaskReportActivity;
import com.zalrino.sunnytask.adapter.S_ListItemAdapter;
import com.zalrino.sunnytask.bean.S_TaskGradeBean;
import com.zalrino.sunnytask.bean.S_TaskStuBean;
import com.zalrino.sunnytask.bean.StuBook;
import com.zalrino.sunnytask.callback.S_NetworkCallBack;
import com.zalrino.sunnytask.config.Config;
import com.zalrino.sunnytask.myview.S_PullToRefreshLayout;
import com.zalrino.sunnytask.myview.S_PullableListView;
import com.zalrino.sunnytask.utils.S_MyLog;
import com.zalrino.sunnytask.utils.S_NetUtils;
import com.zalrino.sunnytask.utils.S_StringUtils;
import com.zalrino.sunnytask.utils.S_XUtilsNetwork;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab headers, retry buttons, the title and the two book entries are dispatched by view id in
 * onClick; list item clicks and the help icon use their own anonymous listeners.
 */
public class S_TaskFragment extends S_BaseFragment implements View.OnClickListener {
	private LinearLayout tv_ll_unfinish;
	private TextView tv_task_unfinish_num;
	private LinearLayout task_ll_all;
	private LinearLayout task_ll_undone;
	private TextView task_tv_all;
	private TextView task_tv_undone;
	private View layout;
	private TextView tv_title;
	private RelativeLayout rl_left;
	private ImageView iv_title_center;
	private ImageView iv_title_right;
	/**
	 * Guards task taps: a tap is handled only while this is true and clears it, and only haveNet
	 * sets it back, which runs on every onResume, so one tap per visit to this screen starts an
	 * activity.
	 */
	private boolean finish = true;
	/**
	 * Replaced in onCreateView, and again before each semester request, by the user ID read from
	 * SharedPreferencesUtil.
	 */
	private String StudentID = "753204225";
	private int position = 0;// 0全部1未完成
	/**
	 * Semester names from the last successful getSemester response, each with state "1" for the
	 * picked entry and "0" otherwise; null until the first success, which getStutasks and the
	 * popup both test for.
	 */
	private List<S_TaskGradeBean> gradeList = null;
	private List<S_TaskStuBean> stuList = null;
	private GradeAdapter adapter;// 学期列表适配器
	private StuAdapter stuAdapter;// 任务列表适配器
	/**
	 * Semester sent with each task request; null at first, so the first semester response picks
	 * that list's last entry.
	 */
	private String Semester;
	/**
	 * 1-based page index, reset to 1 by haveNet, tab switches and pull-to-refresh, and raised by
	 * one on each load-more.
	 */
	private int page = 1;// 页数
	/**
	 * True while a pull gesture's request is pending: it suppresses the full-screen loading panel
	 * and makes the callbacks close the pull indicator; the success callback clears it.
	 */
	private boolean isRefresh = false;
	/**
	 * Read only while isRefresh is true, to choose between appending a page (load-more) and
	 * replacing the rows (pull-down refresh).
	 */
	private boolean isLoadMore = false;
	private LinearLayout ll_loading;
	private LinearLayout ll_isnull;
	private LinearLayout ll_net;
	private LinearLayout ll_fail;
	private LinearLayout ll_finish;
	private S_PullableListView listView;
	private S_PullToRefreshLayout refreshLayout;
	private boolean ISFIRST = true;
	/**
	 * Raw JSON of the stored book list; when non-null it is parsed into bookInfos, whose first two
	 * entries back the two book shortcuts.
	 */
	private String bookListStrings;
	private ArrayList<StuBook> bookInfos;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent container there is nothing to attach to, so no view is created.
		if (container == null) {
			return null;
		}
		layout = inflater.inflate(R.layout.s_fragment_task, container, false);
		// Preferences are initialised before the user ID and book list are read from them.
		SharedPreferencesUtil.initPreferences(getActivity());
		StudentID = SharedPreferencesUtil.getUserID();
		bookListStrings = SharedPreferencesUtil.getBookList();
		if (bookListStrings!=null) {
			getBookList(layout);	
		}
		initView();
		return layout;
	}
	/**
	 * Parses the stored book JSON into bookInfos, fills in and shows the two book shortcuts from
	 * entries 0 and 1, and registers this fragment as their click listener so onClick can open the
	 * chosen book.
	 */
	private void getBookList(View layout2) {
		Gson gson=new Gson();
		// Gson needs the TypeToken to know the element type, since a generic List<StuBook> has no
		// class literal.
		bookInfos=gson.fromJson(bookListStrings, new TypeToken<List<StuBook>>(){}.getType());
		TextView tv_book_one=(TextView) layout2.findViewById(R.id.tv_book_one);
		tv_book_one.setText(bookInfos.get(0).getBookName());
		TextView book_two=(TextView) layout2.findViewById(R.id.tv_book_two);
		book_two.setText(bookInfos.get(1).getBookName());
		RelativeLayout rl_book_one=(RelativeLayout) layout2.findViewById(R.id.rl_book_one);
		rl_book_one.setVisibility(View.VISIBLE);
		rl_book_one.setOnClickListener(this);
		RelativeLayout rl_book_two=(RelativeLayout) layout2.findViewById(R.id.rl_book_two);
		rl_book_two.setVisibility(View.VISIBLE);
		rl_book_two.setOnClickListener(this);
	}
	/**
	 * Looks up all views into fields, wires listeners and sets the initial "all" tab appearance;
	 * no data is requested here, since loading starts from onResume.
	 */
	private void initView() {
		
		tv_ll_unfinish = (LinearLayout) layout
				.findViewById(R.id.tv_ll_unfinish);
		tv_task_unfinish_num = (TextView) layout
				.findViewById(R.id.tv_task_unfinish_num);
		tv_title = (TextView) layout.findViewById(R.id.tv_title);
		iv_title_center = (ImageView) layout
				.findViewById(R.id.iv_title_center);

		rl_left = (RelativeLayout) layout.findViewById(R.id.rl_left);
		iv_title_right = (ImageView) layout.findViewById(R.id.help);
		task_ll_all = (LinearLayout) layout.findViewById(R.id.task_ll_all);
		task_ll_undone = (LinearLayout) layout
				.findViewById(R.id.task_ll_undone);
		task_tv_all = (TextView) layout.findViewById(R.id.task_tv_all);
		task_tv_undone = (TextView) layout.findViewById(R.id.task_tv_undone);
		ll_loading = (LinearLayout) layout.findViewById(R.id.ll_loading);
		ll_isnull = (LinearLayout) layout.findViewById(R.id.ll_isnull);
		ll_net = (LinearLayout) layout.findViewById(R.id.ll_net);
		ll_fail = (LinearLayout) layout.findViewById(R.id.ll_fail);
		ll_finish = (LinearLayout) layout.findViewById(R.id.ll_finish);
		refreshLayout = (S_PullToRefreshLayout) layout
				.findViewById(R.id.task_refreshview);
		// The refresh listener, declared near the end, handles both pull-down refresh and pull-up
		// load-more.
		refreshLayout.setOnRefreshListener(refresh);
		listView = (S_PullableListView) layout.findViewById(R.id.news_listView);
		stuAdapter = new StuAdapter(getActivity());
		listView.setAdapter(stuAdapter);

		// Both retry buttons, on the failure panel and on the no-network panel, rerun the full
		// haveNet load.
		layout.findViewById(R.id.re_get_data).setOnClickListener(this);
		layout.findViewById(R.id.reload).setOnClickListener(this);
		rl_left.setVisibility(View.GONE);
		tv_title.setText("学习任务");
		iv_title_center.setBackgroundResource(R.drawable.s_iv_spinner);
		iv_title_center.setVisibility(View.VISIBLE);
		iv_title_right.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						S_HelpActivity.class);
				startActivity(intent);
			}
		});

		// Initial tab colours match position 0: white text on "all", blue on "unfinished".
		task_tv_all.setText("全部");
		task_tv_undone.setText("未完成");
		task_tv_all.setTextColor(getResources().getColor(
				R.color.s_white));
		task_tv_undone.setTextColor(getResources().getColor(
				R.color.s_blue_22b2d6));
		task_ll_all.setOnClickListener(this);
		task_ll_undone.setOnClickListener(this);
		tv_title.setOnClickListener(this);

		// Opens a task screen chosen by the tapped row's TaskType and StuTaskState. The finish
		// flag is cleared before the type checks, so a row of any other type also blocks further
		// taps until the next resume.
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (finish) {
					finish = false;
					S_TaskStuBean bean = (S_TaskStuBean) parent.getAdapter()
							.getItem(position);
					// Preview tasks (type "1") open the preview screen with the task id, whatever
					// their state.
					if ("1".equals(bean.getTaskType())) {// 预习
						Intent intent = new Intent(getActivity(),
								S_PreparedActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("id", bean.getStuTaskID());
						intent.putExtras(bundle);
						startActivity(intent);

						MobclickAgent.onEvent(getActivity(), "student_preview");
					}
					// Homework (type "3"): state "2" opens the report; state "3" and every other
					// state open the detail screen in "StuDoWork" mode, differing only in the
					// analytics event logged.
					if ("3".equals(bean.getTaskType())) {// 作业

						if ("2".equals(bean.getStuTaskState())) {// 查看作业
							Intent intent = new Intent(getActivity(),
									S_TaskReportActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("id", bean.getStuTaskID());
							intent.putExtras(bundle);
							startActivity(intent);
							getActivity()
									.overridePendingTransition(
											R.anim.s_in_from_right,
											R.anim.s_out_to_left);

						} else if ("3".equals(bean.getStuTaskState())) {// 补作业
							Intent intent = new Intent(getActivity(),
									S_TaskDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("id", bean.getStuTaskID());
							bundle.putString("type", "StuDoWork");
							intent.putExtras(bundle);
							startActivity(intent);
							getActivity()
									.overridePendingTransition(
											R.anim.s_in_from_right,
											R.anim.s_out_to_left);

							MobclickAgent.onEvent(getActivity(),
									"student_redo_homework");
						} else {
							// 做作业
							Intent intent = new Intent(getActivity(),
									S_TaskDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("id", bean.getStuTaskID());
							bundle.putString("type", "StuDoWork");
							intent.putExtras(bundle);
							startActivity(intent);
							getActivity()
									.overridePendingTransition(
											R.anim.s_in_from_right,
											R.anim.s_out_to_left);

							MobclickAgent.onEvent(getActivity(),
									"student_dohomework");
						}
					}
				}
			}
		});
	}

	/**
	 * The two tab cases reset paging and colours before reloading; the other cases retry, open the
	 * semester popup or open a book.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.task_ll_all:// 全部
			// Ignored when this tab is already selected, so repeated taps send no request.
			if (position != 0) {
				position = 0;
				ISFIRST = true;
				// Clearing isRefresh and resetting page makes getStutasks show the loading panel
				// and fetch the first page for the new state filter.
				isRefresh = false;
				page = 1;
				task_tv_all.setTextColor(getResources().getColor(
						R.color.s_white));
				task_tv_undone.setTextColor(getResources().getColor(
						R.color.s_blue_22b2d6));
				task_ll_all.setBackgroundResource(R.drawable.s_task_title_left_press);
				task_ll_undone.setBackgroundResource(R.drawable.s_task_title_right);
				ISFIRST = true;
				getStutasks();
			}
			break;
		case R.id.task_ll_undone:// 未完成
			if (position != 1) {
				position = 1;
				ISFIRST = true;
				isRefresh = false;
				page = 1;
				task_tv_all.setTextColor(getResources().getColor(
						R.color.s_blue_22b2d6));
				task_tv_undone.setTextColor(getResources().getColor(
						R.color.s_white));
				task_ll_all.setBackgroundResource(R.drawable.s_task_title_left);
				task_ll_undone
						.setBackgroundResource(R.drawable.s_task_title_right_press);
				ISFIRST = true;
				getStutasks();
			}
			break;
		case R.id.re_get_data:
			haveNet();
			break;
		case R.id.reload:
			haveNet();
			break;
		case R.id.tv_title:
			showPopupWindow(tv_title);
			break;
		// Opens the exercise screen for the first stored book and finishes the host activity, so
		// this fragment goes away with it.
		case R.id.rl_book_one:
			Intent intent=new Intent(getActivity(), EcriseActivity.class);
			intent.putExtra("title", bookInfos.get(0).getBookName());
			intent.putExtra("bookID", bookInfos.get(0).getBookID());
			getActivity().startActivity(intent);
			getActivity().finish();
			break;
		case R.id.rl_book_two:
			Intent intent2=new Intent(getActivity(), EcriseActivity.class);
			intent2.putExtra("title", bookInfos.get(1).getBookName());
			intent2.putExtra("bookID", bookInfos.get(1).getBookID());
			getActivity().startActivity(intent2);
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Resets the tap guard and the page, then shows either the no-network panel or the loading
	 * panel; only the second path starts the semester-then-tasks chain.
	 */
	private void haveNet() {
		finish = true;
		page = 1;
		if (!S_NetUtils.netState(getActivity())) {
			ll_loading.setVisibility(View.GONE);
			ll_fail.setVisibility(View.GONE);
			ll_isnull.setVisibility(View.GONE);
			ll_fail.setVisibility(View.GONE);
			ll_finish.setVisibility(View.GONE);
			ll_net.setVisibility(View.VISIBLE);
		} else {
			ll_fail.setVisibility(View.GONE);
			ll_isnull.setVisibility(View.GONE);
			ll_net.setVisibility(View.GONE);
			ll_fail.setVisibility(View.GONE);
			ll_finish.setVisibility(View.GONE);
			ll_loading.setVisibility(View.VISIBLE);
			getSemester();
		}
	}

	/**
	 * 获取学生学期列表
	 */
	private void getSemester() {
		Map<String, Object> map = new TreeMap<String, Object>();
		SharedPreferencesUtil.initPreferences(getActivity());
		// The user ID is re-read here instead of relying on the field, so each semester request
		// uses the currently stored value.
		StudentID = SharedPreferencesUtil.getUserID();
		map.put("StudentID", StudentID);
		S_XUtilsNetwork.doPostRequest(Config.GetSemester, map,
				new S_NetworkCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						S_MyLog.i("获取学生学期列表success=========" + t);
						try {
							// The response's "Data" member is a string holding a JSON array; each
							// element's "Semester" value becomes one entry.
							JSONArray array = new JSONArray(
									new JSONObject(t).optString("Data"));
							if (array.length() != 0) {
								gradeList = new ArrayList<S_TaskGradeBean>();
								for (int i = 0; i < array.length(); i++) {
									S_TaskGradeBean bean = new S_TaskGradeBean();
									bean.setName(array.optJSONObject(i)
											.optString("Semester"));
									// Every entry starts unselected, so a new response drops any
									// earlier selection mark.
									bean.setState("0");
									gradeList.add(bean);
								}
								// Keeps the current Semester if the new list still contains it.
								// Otherwise the last entry is chosen: on first load, with Semester
								// null and semesters A, B, C, the choice is C.
								boolean kept = false;
								for (S_TaskGradeBean g : gradeList) {
									if (g.getName().equals(Semester)) {
										kept = true;
									}
								}
								if (!kept) {
									Semester = gradeList.get(gradeList.size() - 1)
											.getName();
								}
								// Only a non-empty semester list continues to the task request; an
								// empty one shows the empty panel instead.
								getStutasks();
							} else {
								ll_net.setVisibility(View.GONE);
								ll_loading.setVisibility(View.GONE);
								ll_fail.setVisibility(View.GONE);
								ll_finish.setVisibility(View.GONE);
								ll_isnull.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							// A malformed response logs the trace and is handled like a failure.
							e.printStackTrace();
							onFailure(e.toString());
						}
					}

					@Override
					public void onFailure(String error) {
						S_MyLog.i("获取学生学期列表success=========" + error);
						ll_net.setVisibility(View.GONE);
						ll_loading.setVisibility(View.GONE);
						// The list is hidden as well, so a failed reload replaces any rows that
						// were shown before.
						refreshLayout.setVisibility(View.GONE);
						ll_finish.setVisibility(View.GONE);
						ll_isnull.setVisibility(View.GONE);
						ll_fail.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * 获取学生任务列表
	 */
	private void getStutasks() {
		// Tasks need a semester, so without a semester list this falls back to getSemester, which
		// calls back here once it has one.
		if (gradeList != null && gradeList.size() != 0) {
			// Pull gestures keep the list on screen with their own indicator; every other call
			// swaps in the full loading panel.
			if (!isRefresh) {
				ll_fail.setVisibility(View.GONE);
				ll_isnull.setVisibility(View.GONE);
				ll_net.setVisibility(View.GONE);
				ll_finish.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.GONE);
				ll_loading.setVisibility(View.VISIBLE);
			}
			Map<String, Object> map = new TreeMap<String, Object>();
			map.put("StudentID", StudentID);
			// Tab 0 ("all") sends state "0" and tab 1 ("unfinished") sends "2".
			if (position == 0) {
				map.put("StuTaskState", "0");
			} else {
				map.put("StuTaskState", "2");
			}
			map.put("Semester", Semester);
			// Pages hold 20 tasks; page 3, for example, is requested as PageIndex "3" with
			// PageCount "20".
			map.put("PageIndex", page + "");
			map.put("PageCount", "20");

			S_XUtilsNetwork.doPostRequest(Config.GetStuTasks, map,
					new S_NetworkCallBack<String>() {

						@Override
						public void onSuccess(String t) {
							
							S_MyLog.i("获取全部任务列表success=========" + t);
							try {
								// UnFinishCount drives the badge: a missing value, an empty value
								// and "0" all hide it, and any other value such as "4" is shown as
								// text.
								if (!S_StringUtils.isEmpty(new JSONObject(
										new JSONObject(t).optString("Data"))
										.optString("UnFinishCount"))) {
									if ("0".equals(new JSONObject(
											new JSONObject(t)
													.optString("Data"))
											.optString("UnFinishCount"))) {
										tv_ll_unfinish.setVisibility(View.GONE);
									} else {
										tv_task_unfinish_num
												.setText((new JSONObject(
														new JSONObject(t)
																.optString("Data"))
														.optString("UnFinishCount")));
										tv_ll_unfinish
												.setVisibility(View.VISIBLE);
									}
								} else {
									tv_ll_unfinish.setVisibility(View.GONE);
								}
								// "Data" is itself a JSON string, so it is parsed again to reach
								// the "StuTaskList" array string.
								JSONArray array = new JSONArray(
										new JSONObject(new JSONObject(t)
												.optString("Data"))
												.optString("StuTaskList"));
								// Each element is copied field by field into a new bean; absent
								// fields become empty strings through optString.
								if (array.length() != 0) {
									stuList = new ArrayList<S_TaskStuBean>();
									for (int i = 0; i < array.length(); i++) {
										S_TaskStuBean bean = new S_TaskStuBean();
										JSONObject j_array = array
												.optJSONObject(i);
										bean.setStuTaskID(j_array
												.optString("StuTaskID"));
										bean.setTaskTitle(j_array
												.optString("TaskTitle"));
										bean.setTaskType(j_array
												.optString("TaskType"));
										bean.setDeadline(j_array
												.optString("Deadline"));
										bean.setStuTaskState(j_array
												.optString("StuTaskState"));
										bean.setStuScore(j_array
												.optString("StuScore"));
										stuList.add(bean);
									}
									ll_fail.setVisibility(View.GONE);
									ll_isnull.setVisibility(View.GONE);
									ll_net.setVisibility(View.GONE);
									ll_loading.setVisibility(View.GONE);
									ll_finish.setVisibility(View.GONE);
									refreshLayout.setVisibility(View.VISIBLE);
									// Load-more appends the new page and closes the load-more
									// indicator; a pull-down refresh or a normal load replaces the
									// rows.
									if (isRefresh) {
										if (isLoadMore) {
											stuAdapter.addList(stuList);
											refreshLayout
													.loadmoreFinish(0);
										} else {
											stuAdapter.setList(stuList);
											refreshLayout
													.refreshFinish(0);
										}
									} else {
										stuAdapter.setList(stuList);
									}
								} else {
									// An empty page during load-more keeps the list visible and
									// ends the indicator with code 2. An empty first page (also a refresh) shows
									// the empty panel on the "all" tab and the finished panel on
									// the "unfinished" tab.
									if (isRefresh && isLoadMore) {
											ll_fail.setVisibility(View.GONE);
											ll_isnull.setVisibility(View.GONE);
											ll_net.setVisibility(View.GONE);
											ll_loading.setVisibility(View.GONE);
											refreshLayout
													.setVisibility(View.VISIBLE);
											refreshLayout
													.loadmoreFinish(2);
									} else {
										// An empty refresh still closes its pull indicator before
										// the empty or finished panel is shown.
										if (isRefresh) {
											refreshLayout.refreshFinish(0);
										}
										if (position == 0) {
											ll_fail.setVisibility(View.GONE);
											ll_net.setVisibility(View.GONE);
											ll_loading.setVisibility(View.GONE);
											refreshLayout
													.setVisibility(View.GONE);
											ll_finish.setVisibility(View.GONE);
											ll_isnull.setVisibility(View.VISIBLE);
										} else {
											ll_fail.setVisibility(View.GONE);
											ll_net.setVisibility(View.GONE);
											ll_loading.setVisibility(View.GONE);
											refreshLayout
													.setVisibility(View.GONE);
											ll_isnull.setVisibility(View.GONE);
											ll_finish.setVisibility(View.VISIBLE);
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								onFailure(e.toString());
							}
							// Runs after both a successful parse and a parse failure, so the next
							// non-gesture call shows the loading panel again.
							ISFIRST = false;
							isRefresh = false;

						}

						@Override
						public void onFailure(String error) {
							S_MyLog.i("获取全部任务列表fail=========" + error);
							// Closes whichever pull indicator started this request before the
							// failure panel replaces the list.
							if (isRefresh) {
								if (isLoadMore) {
									refreshLayout
											.loadmoreFinish(0);
								} else {
									refreshLayout
											.refreshFinish(0);
								}
							}
							ll_net.setVisibility(View.GONE);
							ll_loading.setVisibility(View.GONE);
							refreshLayout.setVisibility(View.GONE);
							ll_isnull.setVisibility(View.GONE);
							ll_finish.setVisibility(View.GONE);
							ll_fail.setVisibility(View.VISIBLE);
						}
					});
		} else {
			getSemester();
		}
	}

	/**
	 * popupwindow
	 */
	private void showPopupWindow(View parent) {
		// 一个自定义的布局，作为显示的内容
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.s_task_popupwindow, null);
		LinearLayout task_popup_fail = (LinearLayout) view
				.findViewById(R.id.task_popup_fail);
		LinearLayout task_popup_netfail = (LinearLayout) view
				.findViewById(R.id.task_popup_netfail);
		LinearLayout task_popup_success = (LinearLayout) view
				.findViewById(R.id.task_popup_success);
		GridView gridView = (GridView) view.findViewById(R.id.task_gv_grade);
		// The popup shows one of three panels: no network, no semester list yet, or the semester
		// grid built from gradeList.
		if (!S_NetUtils.netState(getActivity())) {
			task_popup_fail.setVisibility(View.GONE);
			task_popup_success.setVisibility(View.GONE);
			task_popup_netfail.setVisibility(View.VISIBLE);

		} else {
			if (gradeList == null) {
				task_popup_success.setVisibility(View.GONE);
				task_popup_netfail.setVisibility(View.GONE);
				task_popup_fail.setVisibility(View.VISIBLE);
			} else {
				// A new adapter is made for each popup; update later uses this field, so it refers
				// to the grid currently shown.
				adapter = new GradeAdapter(getActivity());
				gridView.setAdapter(adapter);
				adapter.setList(gradeList);
				task_popup_netfail.setVisibility(View.GONE);
				task_popup_fail.setVisibility(View.GONE);
				task_popup_success.setVisibility(View.VISIBLE);
			}
		}
		// 创建PopupWindow实例
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		// The popup spans the full display width and wraps its content height.
		int width = wm.getDefaultDisplay().getWidth();

		final PopupWindow popupWindow = new PopupWindow(view, width,
				WindowManager.LayoutParams.WRAP_CONTENT);
		// The activity window is dimmed to 70% opacity while the popup is open; the dismiss
		// listener and the grid click both restore full opacity.
		final WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = 0.7f;
		getActivity().getWindow().setAttributes(lp);
		popupWindow.setFocusable(true);

		// 点击外部popueWindow消失
		popupWindow.setOutsideTouchable(true);
		// 这个是为了点击“返回Back”也能使其消失
		popupWindow
				.setBackgroundDrawable(new ColorDrawable(0xDDDDDD));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);
			}
		});
		// 显示PopupWindow
		popupWindow.showAsDropDown(parent, 0, 30);
		// Picking a semester marks it selected, stores its name, closes the popup and reloads
		// tasks for that semester under the current tab.
		gridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				S_TaskGradeBean pp = (S_TaskGradeBean) parent.getAdapter()
						.getItem(position);
				update(position);
				Semester = pp.getName();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);
				popupWindow.dismiss();
				getStutasks();
			}
		});

	}

	/**
	 * 改变学期选中状态
	 */
	private void update(int position) {
		// Resets every entry to "0" and then marks the picked one "1": picking position 2 of three
		// gives states 0, 0, 1. gradeList and adapter must both be set, which the open popup
		// guarantees.
		for (int i = 0; i < gradeList.size(); i++) {
			gradeList.get(i).setState("0");
		}
		gradeList.get(position).setState("1");
		adapter.setList(gradeList);
	}

	// 学期列表适配器
	class GradeAdapter extends S_ListItemAdapter<S_TaskGradeBean> {

		public GradeAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// View-holder reuse: a new row inflates the layout and stores its child views in the
			// tag, and a recycled row reads them back.
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(context, R.layout.s_task_grade_item,
						null);
				holder.task_grade_name = (TextView) convertView
						.findViewById(R.id.task_grade_name);
				holder.grade_iv = (ImageView) convertView
						.findViewById(R.id.grade_iv);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			S_TaskGradeBean bean = myList.get(position);
			// The highlight background is set only for state "1"; the name is set only when it is
			// non-empty.
			if ("1".equals(bean.getState())) {
				holder.grade_iv.setBackgroundResource(R.drawable.s_grade_bg);
			}

			if (!S_StringUtils.isEmpty(bean.getName())) {
				holder.task_grade_name.setText(bean.getName());
			}
			return convertView;
		}

		class Holder {

			private TextView task_grade_name;
			private ImageView grade_iv;
		}
	}

	// 全部和未完成任务列表适配器
	class StuAdapter extends S_ListItemAdapter<S_TaskStuBean> {

		public StuAdapter(Context context) {
			super(context);
		}

		/**
		 * Renders one task row: icons and colours depend on TaskType and StuTaskState, and the
		 * prompt text depends on the state alone. Title and deadline are always rewritten, so
		 * recycled rows drop old text.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(context, R.layout.s_task_stu_item,
						null);
				holder.task_item_iv_state = (ImageView) convertView
						.findViewById(R.id.task_item_iv_state);
				holder.task_item_iv_stop = (ImageView) convertView
						.findViewById(R.id.task_item_iv_stop);
				holder.task_item_tv_subject = (TextView) convertView
						.findViewById(R.id.task_item_tv_subjectt);
				holder.task_item_tv_title = (TextView) convertView
						.findViewById(R.id.task_item_tv_title);
				holder.task_item_tv_prompt = (TextView) convertView
						.findViewById(R.id.task_item_tv_prompt);
				holder.task_item_tv_time = (TextView) convertView
						.findViewById(R.id.task_item_tv_time);
				holder.task_item_tv_score = (TextView) convertView
						.findViewById(R.id.task_item_tv_scoree);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			S_TaskStuBean bean = myList.get(position);

			// Rows with an empty TaskType get only the subject, title and deadline.
			if (!S_StringUtils.isEmpty(bean.getTaskType())) {
				if ("1".equals(bean.getTaskType())) {// 预习
					holder.task_item_tv_title
							.setTextColor(getResources().getColor(
									R.color.s_blue_title));
					holder.task_item_iv_state
							.setBackgroundResource(R.drawable.s_prep);
					// A preview in state "3" shows the stop marker; state "2" greys the title and
					// uses the finished icon.
					if ("3".equals(bean.getStuTaskState())) {// 未完成
						holder.task_item_iv_stop.setVisibility(View.VISIBLE);
					} else {
						holder.task_item_iv_stop.setVisibility(View.INVISIBLE);
					}
					if ("2".equals(bean.getStuTaskState())) {// 已完成
						holder.task_item_tv_title.setTextColor(getResources()
								.getColor(R.color.s_gray_929191));
						holder.task_item_iv_state
								.setBackgroundResource(R.drawable.s_prep_finish);
					}
					// Preview rows never show a deadline or a score.
					holder.task_item_tv_time.setVisibility(View.GONE);
					holder.task_item_tv_score.setVisibility(View.INVISIBLE);
				}

				if ("3".equals(bean.getTaskType())) {// 作业
					holder.task_item_tv_time.setVisibility(View.VISIBLE);
					// States "0" and "1" share the new-homework look: red title, black text, and
					// no stop marker or score.
					if ("0".equals(bean.getStuTaskState())
							|| "1".equals(bean.getStuTaskState())) {
						holder.task_item_iv_state
								.setBackgroundResource(R.drawable.s_operation_new);
						holder.task_item_tv_title.setTextColor(getResources()
								.getColor(R.color.s_red_e55054));
						holder.task_item_tv_prompt.setTextColor(getResources()
								.getColor(R.color.s_black));
						holder.task_item_tv_subject.setTextColor(getResources()
								.getColor(R.color.s_black));
						holder.task_item_tv_time.setTextColor(getResources()
								.getColor(R.color.s_black));
						holder.task_item_iv_stop.setVisibility(View.INVISIBLE);
						holder.task_item_tv_score.setVisibility(View.INVISIBLE);
					}
					if ("2".equals(bean.getStuTaskState())) {// 已完成
						holder.task_item_iv_state
								.setBackgroundResource(R.drawable.s_operation_finish);
						holder.task_item_tv_title.setTextColor(getResources()
								.getColor(R.color.s_gray_929191));
						holder.task_item_tv_prompt.setTextColor(getResources()
								.getColor(R.color.s_gray_929191));
						holder.task_item_tv_subject.setTextColor(getResources()
								.getColor(R.color.s_gray_929191));
						holder.task_item_tv_time.setTextColor(getResources()
								.getColor(R.color.s_gray_929191));
						// Finished homework shows its score with the "分" suffix, for example
						// "85分".
						holder.task_item_tv_score.setText(bean.getStuScore()
								+ "分");
						holder.task_item_tv_score.setVisibility(View.VISIBLE);
						holder.task_item_iv_stop.setVisibility(View.INVISIBLE);
					}
					// State "3" looks like new homework but also shows the stop marker.
					if ("3".equals(bean.getStuTaskState())) {// 未完成
						holder.task_item_iv_state
								.setBackgroundResource(R.drawable.s_operation_new);
						holder.task_item_tv_title.setTextColor(getResources()
								.getColor(R.color.s_red_e55054));
						holder.task_item_tv_prompt.setTextColor(getResources()
								.getColor(R.color.s_black));
						holder.task_item_tv_subject.setTextColor(getResources()
								.getColor(R.color.s_black));
						holder.task_item_tv_time.setTextColor(getResources()
								.getColor(R.color.s_black));
						holder.task_item_iv_stop
								.setVisibility(View.VISIBLE);
						holder.task_item_tv_score.setVisibility(View.INVISIBLE);
					}
				}

				// The prompt is chosen from StuTaskState regardless of type, for states "0" to
				// "3"; any other state leaves the previous text in place.
				if ("0".equals(bean.getStuTaskState())) {
					holder.task_item_tv_prompt.setText("作业来啦~");
				}
				if ("1".equals(bean.getStuTaskState())) {
					holder.task_item_tv_prompt.setText("还没完成哦,加油！");
				}

				if ("2".equals(bean.getStuTaskState())) {
					holder.task_item_tv_prompt.setText("完成啦！");
				}
				if ("3".equals(bean.getStuTaskState())) {
					holder.task_item_tv_prompt.setText("赶紧补做吧！");
				}
			}
			// The subject label is the same for every row.
			holder.task_item_tv_subject.setText("英语:");
			if (!S_StringUtils.isEmpty(bean.getTaskTitle())) {
				holder.task_item_tv_title.setText(bean.getTaskTitle());
			} else {
				holder.task_item_tv_title.setText("");
			}
			// A deadline is shown with the "截止时间:" prefix; an empty deadline clears the text.
			if (!S_StringUtils.isEmpty(bean.getDeadline())) {
				holder.task_item_tv_time.setText("截止时间:"
						+ bean.getDeadline());
			} else {
				holder.task_item_tv_time.setText("");
			}
			return convertView;
		}

		class Holder {
			private TextView task_item_tv_subject;
			private ImageView task_item_iv_state;
			private ImageView task_item_iv_stop;
			private TextView task_item_tv_title;
			private TextView task_item_tv_prompt;
			private TextView task_item_tv_time;
			private TextView task_item_tv_score;
		}
	}

	
	/**
	 * Each pull handler checks the network first; when offline it shows the no-network panel and
	 * ends the gesture with code 1.
	 */
	private S_PullToRefreshLayout.OnRefreshListener refresh = new S_PullToRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh(S_PullToRefreshLayout pullToRefreshLayout) {
			if (!S_NetUtils.netState(getActivity())) {
				ll_loading.setVisibility(View.GONE);
				ll_fail.setVisibility(View.GONE);
				ll_isnull.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.GONE);
				ll_finish.setVisibility(View.GONE);
				ll_net.setVisibility(View.VISIBLE);
				refreshLayout.refreshFinish(1);
			} else {
				// A refresh restarts at page 1 and replaces the rows on success.
				isLoadMore = false;
				isRefresh = true;
				page = 1;
				getStutasks();
			}
		}

		@Override
		public void onLoadMore(S_PullToRefreshLayout pullToRefreshLayout) {
			if (!S_NetUtils.netState(getActivity())) {
				ll_loading.setVisibility(View.GONE);
				ll_fail.setVisibility(View.GONE);
				ll_isnull.setVisibility(View.GONE);
				ll_finish.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.GONE);
				ll_net.setVisibility(View.VISIBLE);
				refreshLayout.loadmoreFinish(1);
			} else {
				// Load-more requests the next page and appends it on success.
				isLoadMore = true;
				isRefresh = true;
				page = page + 1;
				getStutasks();
			}
		}
	};
	
	/**
	 * Each resume reloads semesters and tasks through haveNet and re-enables task taps.
	 */
	@Override
	public void onResume() {
		super.onResume();
		haveNet();
	};

}
