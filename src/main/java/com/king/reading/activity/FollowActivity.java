/*
 * Runs the repeat-after-me screen for one lesson: it loads the lesson's sentences from a
 * downloaded follow.json, merges in the user's earlier evaluation results from the database, and
 * lists them with sequential play-all and a strict/encourage mode switch. Setup waits for a sticky
 * ThirdEventMsg, delivered after onCreate registers with EventBus, and then runs getData,
 * createHandler and initialize in that order. That order matters because initialize needs both the
 * loaded data and the handler it passes to the shared FollowManager. Messages on that handler
 * drive play-all, the evaluation dialog and error display, while lifecycle methods attach and
 * detach the adapter and stop playback.
 */
package com.king.reading.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.king.reading.adapter.FollowContentAdapter;
import com.king.reading.controler.FollowManager;
import com.king.reading.dao.FollowProcess;
import com.king.reading.dao.WordProcess;
import com.king.reading.data.Follow;
import com.king.reading.data.Secondary;
import com.king.reading.data.Stair;
import com.king.reading.data.Tertiary;
import com.king.reading.data.WordResult;
import com.king.reading.eventbus.ThirdEventMsg;
import com.king.reading.util.Configure;
import com.king.reading.util.HandlerStrings;
import com.king.reading.util.JsonOperate;
import com.king.reading.util.Utils;
import com.king.reading.util.VoiceEvaluate;
import com.king.reading.widget.ProgressDialogLoading;
import com.king.syslearning.R;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.unisound.edu.oraleval.sdk.sep15.SDKError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FollowActivity extends BaseActivity implements View.OnClickListener {

	private com.king.reading.data.Stair stair;
	private com.king.reading.data.Secondary secondary;
	private Tertiary tertiary;
	/**
	 * getData loads this list only while it is empty, so a repeated event does not duplicate
	 * sentences.
	 */
	private List<Follow> follows = new ArrayList<Follow>();
	private FollowProcess followProcess;
	private WordProcess wordProcess;
	private TextView title, terTitle, tPlayAll, tMode;
	private ImageButton back, iPlayAll;
	private ListView content;
	private FollowContentAdapter adapter;
	private Context context = this;
	private ImageView iMode;
	private final String followMode = "followMode";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		EventBus.getDefault().register(this);

	}

	/**
	 * 接收一二三级菜单传递的相关数据
	 * 
	 * @param event
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ThirdEventMsg event) {
		// Sticky delivery means the last posted ThirdEventMsg arrives on the main thread as soon
		// as registration happens, even if it was posted before this activity existed.
		getData(event);
		createHandler();
		initialize();
	}

	/**
	 * 点击播放全部的排序播放句子索引
	 */
	private int currentPosition = 0;

	private Handler handler;

	/**
	 * 创建handler
	 */
	private void createHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				/** 句子自动播放 */
				case HandlerStrings.FOLLOW_AUTO_PLAY_SOUND:
					// Plays the sentence at currentPosition; with no sentences, play-all is stopped.
					if (follows.isEmpty()) {
						stopAutoPlay();
						break;
					}
					FollowManager.getInstance(context).playSound(follows.get(currentPosition));
					break;
				/** 跟读界面逐个播放完成 */
				case HandlerStrings.FOLLOW_AUTO_PLAY_NEXT:
					// With five sentences, positions 0 to 3 advance and play the next one. At
					// position 4 the index wraps to 0 and, if play-all is on, the simulated click
					// on the play-all button stops it through stopAutoPlay.
					if (currentPosition < (follows.size() - 1)) {

						/** 跟读播放下一句 */

						currentPosition++;
						smoothToPosition();
						handler.sendEmptyMessage(HandlerStrings.FOLLOW_AUTO_PLAY_SOUND);

					} else {
						currentPosition = 0;
						/**
						 * 如果是全部播放的情况下
						 */
						if ((boolean) iPlayAll.getTag()) {
							// The tag was set false in initialize, so the cast above always has a
							// Boolean to unbox.
							iPlayAll.performClick();
						}
					}
					break;


				/** 跟读点击评测按钮 */
				case HandlerStrings.FOLLOW_AUTO_RECORD_VOICE:

					// Records against the sentence at currentPosition, the same index play-all
					// uses.
					FollowManager.getInstance(context).recording(follows.get(currentPosition));

					break;
				/** 跟读停止播放录音 */
				case HandlerStrings.FOLLOW_AUTO_PLAY_STOP:
					iPlayAll.setTag(false);
					iPlayAll.setBackgroundResource(R.drawable.icon_download_pause);
					tPlayAll.setText("顺序播放");
					break;
				/** 跟读正在评测 */
				case HandlerStrings.FOLLOW_SHOW_EVALUATE_DIALOG:
					// The dialog appears only if the manager still reports an evaluation in
					// progress when the message is handled.
					if (FollowManager.getInstance(context).isEvaluateing()) {
						ProgressDialogLoading.showDialog(context, "正在评测");
					}

					break;

				
				/** 跟读成功 */
				case HandlerStrings.FOLLOW_CANCEL_EVALUATE_DIALOG:

					ProgressDialogLoading.dismissDialog();

					break;
				/** 跟读失败 */
				case HandlerStrings.FOLLOW_EVALUATE_ERROR:
					ProgressDialogLoading.dismissDialog();
					// This case expects msg.obj to be an SDKError.
					SDKError error = (SDKError) msg.obj;
					VoiceEvaluate.onlineSDKError(context, error);
					break;

				default:
					break;
				}
			}
		};
	}

	private void initialize() {
		back = (ImageButton) findViewById(R.id.ib_follow_back);
		title = (TextView) findViewById(R.id.tv_follow_title);
		terTitle = (TextView) findViewById(R.id.tv_follow_ter_title);
		iPlayAll = (ImageButton) findViewById(R.id.ib_follow_playAll);
		tPlayAll = (TextView) findViewById(R.id.tv_follow_playAll);
		iMode = (ImageView) findViewById(R.id.iv_follow_mode);
		tMode = (TextView) findViewById(R.id.tv_follow_mode);
		content = (ListView) findViewById(R.id.lv_follow_content);
		adapter = new FollowContentAdapter(context, follows);
		content.setAdapter(adapter);

		title.setText(Utils.organizeTitle(stair, secondary));
		terTitle.setText(tertiary.getTitle());
		/** false 表示鼓励模式，true 表示严格模式 */

		boolean modeFlag = Utils.sharePreGetBoolean(context, followMode);
		if (!modeFlag) {
			tMode.setText(R.string.follow_mode_encourage);
		} else {
			tMode.setText(R.string.follow_mode_strick);
		}

		iPlayAll.setTag(false);

		back.setOnClickListener(this);
		iPlayAll.setOnClickListener(this);
		tPlayAll.setOnClickListener(this);
		iMode.setOnClickListener(this);
		tMode.setOnClickListener(this);

		// The handler must already exist here, which is why createHandler runs before initialize.
		FollowManager.getInstance(context).setmHandler(handler);
	}

	/**
	 * 初始化跟读数据,来源于下载的文件磁盘内容
	 */
	private void getData(ThirdEventMsg event) {

		followProcess = new FollowProcess(context);
		wordProcess = new WordProcess(context);
		stair = event.getStair();
		secondary = event.getSecondary();
		tertiary = event.getTertiary();

		if (follows.size() == 0) {
			try {
				// The stored course path is joined directly to the root folder and the stair ID,
				// so any separator must already be part of it; the three IDs then name the folder
				// holding follow.json. If reading fails, the list stays empty.
				follows.addAll(JsonOperate.getFollowList(Configure.folder_Res + Utils.sharePreGet(context, "currCoursePath") + stair.getID() + File.separator + secondary.getID() + File.separator + tertiary.getID()+File.separator + "follow.json"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 获取之前的评测数据,合并到当前的跟读列表中
		 */

		String userName = SharedPreferencesUtil.getUserID();
		/*
		 * 从数据库中取出跟读数据记录
		 */

		List<Follow> followRecords = followProcess.get(tertiary.getID(), userName);

		// Each sentence gets the lesson ID and user name before the lookup. A sentence matching a
		// stored record by Follow.equals is replaced by that record, with the word results for
		// that lesson, user and sentence text attached.
		if (followRecords != null && followRecords.size() > 0) {

			for (int i = 0; i < follows.size(); i++) {
				follows.get(i).setParentID(tertiary.getID());
				follows.get(i).setUserName(userName);
				if (followRecords.contains(follows.get(i))) {
					List<WordResult> wordResults = wordProcess.get(tertiary.getID(), userName, follows.get(i).getText());

					followRecords.get(followRecords.indexOf(follows.get(i))).setWords(wordResults);
					follows.set(i, followRecords.get(followRecords.indexOf(follows.get(i))));
				}
			}
		} else {
			for (int i = 0; i < follows.size(); i++) {
				follows.get(i).setParentID(tertiary.getID());
				follows.get(i).setUserName(userName);
			}

		}

	}



	@Override
	protected void onResume() {
		super.onResume();
		ProgressDialogLoading.dismissDialog();

		// adapter stays null until the event has run initialize. Once it exists, it is registered
		// with FollowManager while visible and redrawn from current data.
		if (adapter != null) {
			FollowManager.getInstance(context).registerObserver(adapter);
			adapter.notifyDataSetInvalidated();

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adapter != null) {
			FollowManager.getInstance(context).unRegisterObserver(adapter);

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen clears the manager's evaluating and auto flags and stops playback;
		// onPause only detaches the adapter.
		FollowManager.getInstance(context).setEvaluateing(false);
		FollowManager.getInstance(context).setAuto(false);
		FollowManager.getInstance(context).stop(true);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		ProgressDialogLoading.dismissDialog();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back is consumed, routed through the back button's click; every other key returns
		// false without reaching the superclass.
		boolean _result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back.performClick();
			_result = true;
		}
		return _result;
	}

	/**
	 * ListView的指定位置
	 */
	private void smoothToPosition() {
		// The offset is the first visible row's height plus the divider. Rows of 120 px with a 2
		// px divider give 122, so the target row sits one row below the top and the previous
		// sentence stays in view. With no visible child the offset is 0.
		View item = content.getChildAt(0);
		int hight;
		if (item != null) {
			hight = item.getHeight() + content.getDividerHeight();
		} else {
			hight = 0;
		}

		if (currentPosition >= 1) {
			content.setSelectionFromTop(currentPosition, hight);
		} else {
			content.setSelection(currentPosition);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_follow_back:
			startActivity(new Intent(context, MainActivity2.class));
			this.finish();
			break;
		case R.id.ib_follow_playAll:
			/** 全部播放 */
			if (!(boolean) v.getTag()) {
				startAutoPlay();
			} else {
				stopAutoPlay();
			}
			break;
		case R.id.iv_follow_mode:
		case R.id.tv_follow_mode:
			// 切换严格模式与鼓励模式
			if (!Utils.sharePreGetBoolean(context, followMode)) {
				Utils.sharePreSaveBoolean(context, followMode, true);
				tMode.setText(R.string.follow_mode_strick);
			} else {
				Utils.sharePreSaveBoolean(context, followMode, false);
				tMode.setText(R.string.follow_mode_encourage);
			}
			adapter.notifyDataSetChanged();

			break;
		default:
			break;
		}
	}

	/**
	 * 开始自动播放
	 */
	private void startAutoPlay() {
		// Resumes from currentPosition, which stopAutoPlay leaves unchanged, and starts the loop
		// by posting the first play message.
		iPlayAll.setTag(true);
		smoothToPosition();
		FollowManager.getInstance(context).setAuto(true);
		iPlayAll.setBackgroundResource(R.drawable.icon_downloading);
		tPlayAll.setText("全部暂停");
		handler.sendEmptyMessage(HandlerStrings.FOLLOW_AUTO_PLAY_SOUND);

	}

	/**
	 * 停止自动播放
	 */
	private void stopAutoPlay() {
		iPlayAll.setTag(false);
		FollowManager.getInstance(context).setAuto(false);
		FollowManager.getInstance(context).stop(false);
		iPlayAll.setBackgroundResource(R.drawable.icon_download_pause);
		tPlayAll.setText("顺序播放");
	}
}
