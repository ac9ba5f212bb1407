/*
 * Hosts three screens in one container: a main screen, a course list and a learning screen. Each
 * time the activity resumes, it picks a screen by comparing the textbook the user has selected
 * (edition, grade and term IDs read through Utils) with the textbook of the user's task (read
 * through SharedPreferencesUtil). When the two differ and a task edition exists, a QueryCourseList
 * request is posted. Its JSON reply comes back to the shared Handler, which also takes navigation
 * and refresh messages from other components. switchFragment is the single place that changes the
 * visible screen and records it in currentTag, which onResume and the back key both read.
 */
package com.king.reading.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.king.percent.support.PercentRelativeLayout;
import com.king.reading.data.CourseInfo;
import com.king.reading.data.Tertiary;
import com.king.reading.fragment.CourseListFragment;
import com.king.reading.fragment.LearnTerFragment;
import com.king.reading.fragment.MainFragment;
import com.king.reading.util.Configure;
import com.king.reading.util.HandlerStrings;
import com.king.reading.util.HttpPostThread;
import com.king.reading.util.Update_Res;
import com.king.reading.util.Utils;
import com.king.syslearning.R;
import com.zalrino.sunnytask.activity.S_MainActivity;
import com.zalrino.sunnytask.application.S_MyApplication;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainActivity2 extends FragmentActivity {
	private final String TAG = "MainActivity2";

	/**
	 * These strings serve both as FragmentManager tags and as the values of currentTag.
	 * onNewIntent also compares the "FragmentPage" extra against mainTag.
	 */
	public static String mainTag = "MAIN_FRAGMENT";
	public static String courseListTag = "COUSELIST_FRAGMENT";
	public static String learnTerTag = "LEARNTER_FRAGMENT";
	private MainFragment mainFragment;
	private CourseListFragment courseListFragment;
	private LearnTerFragment learnTerFragment;

	private Handler handler;
	private PercentRelativeLayout fragmentLayout;
	private FragmentManager manager;
	private long exitTime = 0;
	/**
	 * Starts empty, so the first onResume always runs the selection. While it equals learnTerTag,
	 * onResume leaves the screen as it is.
	 */
	private String currentTag = "";// 当前显示的fragment标记

	/**
	 * Exposed through getTertiaries and setTertiaries. The setter replaces the reference rather
	 * than copying the list.
	 */
	private List<Tertiary> tertiaries = new ArrayList<Tertiary>();
	// 当前用户已选择的教材ID
	private String curEditionID;
	private String curGradeID;
	private String curTermID;
	// 该用户任务的教材ID
	private String taskEditionID;
	private String taskGradeID;
	private String taskBookReelID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, otherwise Android throws.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 透明状态栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉窗口title
		S_MyApplication.getInstance().addActivity(this);

		setContentView(R.layout.activity_main2);
		fragmentLayout = (PercentRelativeLayout) findViewById(R.id.rl_main_fragment);
		// Runs in onCreate, which comes before onResume, so the preferences are initialised before
		// setDisplayFragment reads task IDs through SharedPreferencesUtil.
		SharedPreferencesUtil.initPreferences(this);
		// The handler must exist before Update_Res and getCourses receive it. initFragment must
		// run before any switchFragment call.
		createHandler();
		initFragment();
		
		// Update_Res receives this handler, so any message it sends is dispatched by the switch in
		// createHandler.
		new Update_Res(this,handler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setDisplayFragment();
	}
	// 判断显示fragment
	private void setDisplayFragment() {
		if (!currentTag.equals(learnTerTag)) {
			// 获取当前选择的教材
			curEditionID = Utils.sharePreGet(this, "EditionID");
			curGradeID = Utils.sharePreGet(this, "GradeID");
			curTermID = Utils.sharePreGet(this, "TermID");
			// 获取当前的任务教材
			taskEditionID = SharedPreferencesUtil.getEditionID();
			taskGradeID = SharedPreferencesUtil.getGradeID();
			taskBookReelID = SharedPreferencesUtil.getBookReelID();

			Log.d(TAG, "curEditionID: " + curEditionID);
			Log.d(TAG, "curGradeID: " + curGradeID);
			Log.d(TAG, "curTermID: " + curTermID);
			Log.d(TAG, "taskEditionID: " + taskEditionID);
			Log.d(TAG, "taskGradeID: " + taskGradeID);
			Log.d(TAG, "taskBookReelID: " + taskBookReelID);
			// The course list is shown until all three selected IDs are stored.
			if (curEditionID == null || curGradeID == null || curTermID == null) {
				switchFragment(courseListTag);
			} else if (curEditionID.equals(taskEditionID)
					&& curGradeID.equals(taskGradeID)
					&& curTermID.equals(taskBookReelID)) {
				switchFragment(mainTag);
			} else {
				if (taskEditionID != null) {
					// A non-numeric stored edition ID makes parseInt throw NumberFormatException,
					// which this method does not catch.
					getCourses(Integer.parseInt(taskEditionID));
				} else {
					switchFragment(mainTag);
				}
			}
		}
	}

	/**
	 * Sends {"EditionID": n} on a background HttpPostThread. The reply arrives at the handler as
	 * case 0 carrying a JSON string. If building the JSON fails, the error is only printed and the
	 * current screen stays.
	 */
	private void getCourses(int EditionID) {
		try {
			String function = "QueryCourseList";
			JSONObject data = new JSONObject();
			data.put("EditionID",EditionID);
			new HttpPostThread(this, Configure.urlContent, function,data, handler, true).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 判断当前用户任务在列表中是否存在
	private boolean hasTaskCourse(List<CourseInfo> list){
		boolean hasTask = false;
		int tGradeID = -1;
		int tBookReelID = -1;
		if (taskGradeID != null) {
			tGradeID = Integer.parseInt(taskGradeID);;
		}
		if (taskBookReelID != null) {
			tBookReelID = Integer.parseInt(taskBookReelID);;
		}
		for (CourseInfo courseInfo : list) {
			if (courseInfo.getGradeID() == tGradeID 
					&& courseInfo.getTermID() == tBookReelID) {
				hasTask = true;
				return hasTask;
			}
		}
		return hasTask;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes the following getIntent return this new intent instead of the launching
		// one. Only a mainTag page request is acted on.
		setIntent(intent);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("FragmentPage")) {
			String fragmentTag = bundle.getString("FragmentPage");
			if (fragmentTag.equals(mainTag)) {
				if (mainFragment != null) {
					mainFragment.refresh();
				}
				switchFragment(mainTag);
			}
		}
		new Update_Res(this, handler);
	}

	private void createHandler() {
		// The no-argument Handler binds to the looper of the thread that created it. That is the
		// UI thread here, so every switchFragment call runs there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case -1:
				case 101:
					switchFragment(mainTag);
					break;
				case HandlerStrings.TURNTO_TERTIARY_CATALAGUE:
					switchFragment(learnTerTag);
					break;
				case HandlerStrings.MAIN_CATALAGUE_LIST:
					switchFragment(mainTag);
					break;
				case 0:// 教材列表查询结果
					// A null or empty list switches nothing, leaving the previous screen. A list
					// containing the task course shows the course list; any other non-empty list
					// shows the main screen.
					Gson gson = new Gson();
					List<CourseInfo> listCourse = gson.fromJson((String) msg.obj,
							new TypeToken<List<CourseInfo>>(){}.getType());
					if (listCourse != null && listCourse.size()>0 ) {
						if (hasTaskCourse(listCourse)) {
							switchFragment(courseListTag);
						}else {
							switchFragment(mainTag);
						}
						
					}
					break;
				case HandlerStrings.REFRESH_AFTER_RES_UPDATE:// 刷新MainFragment
					if (mainFragment != null) {
						mainFragment.refresh();
					}
					break;
				case HandlerStrings.MAIN_COURSE_LIST:
					switchFragment(courseListTag);
					break;
				}
			}

		};
	}

	private void initFragment() {
		manager = getSupportFragmentManager();
		// After the activity is recreated, the FragmentManager restores fragments by tag. Finding
		// them here lets switchFragment reuse them instead of adding duplicates. On a first launch
		// all three are null.
		mainFragment = (MainFragment) manager.findFragmentByTag(mainTag);
		courseListFragment = (CourseListFragment) manager
				.findFragmentByTag(courseListTag);
		learnTerFragment = (LearnTerFragment) manager
				.findFragmentByTag(learnTerTag);
	}

	// 切换fragment
	private void switchFragment(String fragmentTag) {
		// Builds one transaction per call. Main and course-list fragments are created once, then
		// hidden or shown. The learning fragment is removed and nulled when leaving it, so the
		// next visit creates a fresh one.
		FragmentTransaction transaction = manager.beginTransaction();
		if (fragmentTag.equals(mainTag)) {// 切换为主界面显示
			currentTag = mainTag;
			if (learnTerFragment != null) {
				transaction.remove(learnTerFragment);
				learnTerFragment = null;
			}
			if (courseListFragment != null) {
				transaction.hide(courseListFragment);
			}
			if (mainFragment == null) {
				mainFragment = new MainFragment();
				transaction.add(fragmentLayout.getId(), mainFragment, mainTag);
			}else {
				transaction.show(mainFragment);
			}
		} else if (fragmentTag.equals(courseListTag)) {// 切换为教材列表显示
			currentTag = courseListTag;
			if (learnTerFragment != null) {
				transaction.remove(learnTerFragment);
				learnTerFragment = null;
			}
			if (mainFragment != null) {
				transaction.hide(mainFragment);
			}
			if (courseListFragment == null) {
				courseListFragment = new CourseListFragment();
				transaction.add(fragmentLayout.getId(),
						courseListFragment, courseListTag);
			}else {
				transaction.show(courseListFragment);
			}
		} else {// 切换为学习界面显示
			currentTag = learnTerTag;
			if (courseListFragment != null) {
				transaction.hide(courseListFragment);
			}
			if (mainFragment != null) {
				transaction.hide(mainFragment);
			}
			if (learnTerFragment == null) {
				learnTerFragment = new LearnTerFragment();
				transaction.add(fragmentLayout.getId(), learnTerFragment,
						learnTerTag);
			} else {
				transaction.show(learnTerFragment);
			}		
		}
		// commit schedules the transaction rather than applying it immediately.
		transaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// From the main or course-list screen, back opens S_MainActivity without finishing this
		// activity. From learning, back returns to the main screen. Back is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentTag.equals(mainTag)) {
				Intent i = new Intent(this, S_MainActivity.class);
				startActivity(i);
			} else if (currentTag.equals(courseListTag)){
				Intent i = new Intent(this, S_MainActivity.class);
				startActivity(i);
			}else {
				switchFragment(mainTag);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Gives other components the handler, so they can send the messages handled in createHandler.
	 */
	public Handler getHandler() {
		return handler;
	}

	public interface RefreshCatalagueList {
		public void refresh();
	}

	public List<Tertiary> getTertiaries() {
		return tertiaries;
	}

	public void setTertiaries(List<Tertiary> tertiaries) {
		this.tertiaries = tertiaries;
	}
}
