/*
 * Plays a role-play dialogue line by line: a sticky FourthEventMsg supplies the role groups and
 * the chosen roles, and a countdown dialog receives the handler, whose ROLE_ACT_INIT_VIEW case
 * builds the list and starts acting. The pair groupPosition/childPosition walks roleActs; a line
 * from a chosen role is recorded and scored through RoleActManager, while any other line plays
 * from storage via MediaPlayerUtil. Both paths advance the pair and call smoothToPosition, which
 * posts ROLE_ACT_START_ACTION for the next line. After the last line, the average score of the
 * chosen-role lines goes to RoleActResultActivity as a sticky FifthEventMsg. The RoleActManager
 * observer callbacks move their work onto the UI thread before touching views.
 */
package com.king.reading.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;

import com.king.reading.adapter.RoleActContentAdapter;
import com.king.reading.controler.RoleActManager;
import com.king.reading.data.RoleAct;
import com.king.reading.data.RoleElement;
import com.king.reading.data.RoleSelect;
import com.king.reading.data.Secondary;
import com.king.reading.data.Stair;
import com.king.reading.eventbus.FifthEventMsg;
import com.king.reading.eventbus.FourthEventMsg;
import com.king.reading.util.Configure;
import com.king.reading.util.DialogUtil;
import com.king.reading.util.HandlerStrings;
import com.king.reading.util.MediaPlayerUtil;
import com.king.reading.util.Utils;
import com.king.reading.util.VoiceEvaluate;
import com.king.reading.widget.ProgressButton;
import com.king.syslearning.R;
import com.unisound.edu.oraleval.sdk.sep15.SDKError;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoleActActivity2 extends BaseActivity implements View.OnClickListener, RoleActManager.RoleActObserver {
	private final String TAG = "RoleActActivity";
	private Context context = this;

	private ProgressButton record;
	private ImageButton stop;
	private ListView content;
	private RoleActContentAdapter adapter;

	/**
	 * Built only after the sticky event arrives, so it is null before onMessageEvent runs.
	 */
	private Handler handler;

	private Stair stair;
	private Secondary secondary;
	private List<RoleAct> roleActs = new ArrayList<RoleAct>();
	private List<RoleSelect> roleSelects = new ArrayList<RoleSelect>();

	/**
	 * Index of the current RoleAct in roleActs; childPosition indexes that entry's elements.
	 */
	private int groupPosition = 0;
	private int childPosition = 0;
	/**
	 * Records whether the current line belongs to a chosen role, which decides what the stop
	 * button does.
	 */
	private boolean act = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roleact);

		// 防止锁屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// With greenrobot sticky events, registering delivers a pending FourthEventMsg to
		// onMessageEvent, so the layout must be set before this call.
		EventBus.getDefault().register(this);
	}

	// 接收上一页面传来的角色扮演数据
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onMessageEvent(FourthEventMsg event) {

		// Order matters: the data must be in place before the handler exists, and the handler
		// before the dialog that is given it.
		getData(event);
		createHandler();
		DialogUtil.createRoleActCountDown(context, handler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Removing the observer keeps RoleActManager from calling back into a destroyed activity.
		RoleActManager.getInstance(context).unRegisterObserver(this);
	}

	private void initialize() {
		content = (ListView) findViewById(R.id.lv_roleact_content);
		record = (ProgressButton) findViewById(R.id.pb_roleact_record);
		stop = (ImageButton) findViewById(R.id.ib_roleact_stop);

		// The adapter is built from the roleActs list that getData has already replaced, which is
		// why initialize runs only from the handler.
		adapter = new RoleActContentAdapter(this, roleActs);
		content.setAdapter(adapter);
		record.setTag(false);
		stop.setOnClickListener(this);
		// 注册观察者
		RoleActManager.getInstance(context).registerObserver(this);
	}

	private void getData(FourthEventMsg event) {
		stair = event.getStair();
		secondary = event.getSecondary();
		roleActs = event.getRoleActs();
		roleSelects = event.getRoleSelects();
	}

	private void createHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				// default
				case HandlerStrings.ROLE_ACT_INIT_VIEW:

					// The views and adapter exist only after this case, so the acting and progress
					// methods depend on it having run first.
					initialize();
					smoothToPosition();
					break;

				case HandlerStrings.ROLE_ACT_GET_SELECT_ROLE:
					// Choosing roles again restarts the dialogue from its first line with the new
					// selection.
					groupPosition = 0;
					childPosition = 0;
					roleSelects = (List<RoleSelect>) msg.obj;
					Log.e(TAG, "roleSelects: " + roleSelects.size());
					DialogUtil.createRoleActCountDown(context, handler);
					break;

				// 开始表演
				case HandlerStrings.ROLE_ACT_START_ACTION:
					acting();
					break;

				// 点击了左上角关闭按钮
				case HandlerStrings.ROLE_ACT_EXIT:
					Intent intent = new Intent(context, MainActivity2.class);
					startActivity(intent);
					finish();
					break;

				// 点击了图片切换按钮
				case HandlerStrings.ROLE_ACT_RESTART:
					DialogUtil.createChooseRoleDialog(context, Utils.getRoleList(roleActs), handler, true);
					break;

				// 滚动到某个位置
				case HandlerStrings.ROLE_ACT_CONTINUE:
					smoothToPosition();
					break;

				// 点击了返回按钮或者返回键
				case HandlerStrings.ROLE_ACT_STOP_DIALOG:
					DialogUtil.createRoleActStopDialog(context, handler);
					break;

				// 播完所有的
				case HandlerStrings.ROLE_ACT_FINISH:
					adapter.setPositionColor(-1, -1);
					// Posting it sticky lets the result page receive the event when it registers
					// after starting.
					FifthEventMsg fifthEventMsg = new FifthEventMsg(getResultScore(), stair, secondary, roleActs);
					EventBus.getDefault().postSticky(fifthEventMsg);
					Intent intent2 = new Intent(context, RoleActResultActivity.class);
					startActivity(intent2);
					finish();
					break;

				case HandlerStrings.ROLE_ACT_EVALUATE_ERROR:
					VoiceEvaluate.onlineSDKError(context, (SDKError) msg.obj);
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * 将列表滑动到当前位置并开始表演
	 * 
	 */
	private void smoothToPosition() {
		// Each RoleAct is one list row, so the group index doubles as the row to show.
		content.setSelection(groupPosition);
		// Posting instead of calling acting directly makes acting run after any messages already
		// queued.
		handler.sendEmptyMessage(HandlerStrings.ROLE_ACT_START_ACTION);
	}

	/**
	 * 进行角色表演
	 */
	private void acting() {
		// 更改颜色
		adapter.setPositionColor(groupPosition, childPosition);
		// 根据选择更改state
		if (isSelectedRole(roleActs.get(groupPosition))) {
			// The user's turn: RoleActManager handles the current element, and its callbacks later
			// advance the position.
			act = true;
			// 随句
			Log.d(TAG, "当前角色被选择进行扮演---" + "groupPosition: " + groupPosition + "childPosition: " + childPosition);
			record.setVisibility(View.VISIBLE);
			RoleActManager.getInstance(context).acting(roleActs.get(groupPosition).getElements().get(childPosition));

		} else {
			act = false;
			// 播音
			record.setVisibility(View.GONE);
			playVoice();
		}
	}

	private void playVoice() {
		// The element's sound is a path relative to Configure.folder_Res.
		String path = roleActs.get(groupPosition).getElements().get(childPosition).getSound();

		// 播放声音
		MediaPlayerUtil.playFromSdCard(RoleActActivity2.this, Configure.folder_Res + path);
		// The completion listener is replaced for every clip, so only the latest line advances the
		// position.
		MediaPlayerUtil.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				// For example, with 3 lines in a group, childPosition 2 moves to child 0 of the
				// next group; in the last group it posts ROLE_ACT_FINISH.
				if (childPosition < roleActs.get(groupPosition).getElements().size() - 1) {
					childPosition++;
					smoothToPosition();
				} else {
					if (groupPosition < roleActs.size() - 1) {
						childPosition = 0;
						groupPosition++;
						smoothToPosition();
					} else {
						// 播放完毕
						handler.sendEmptyMessage(HandlerStrings.ROLE_ACT_FINISH);
					}
				}
			}
		});
	}

	private boolean isSelectedRole(RoleAct roleAct) {
		// Matching depends on RoleSelect equality, because contains compares with equals.
		RoleSelect temp = new RoleSelect(roleAct.getRole());
		return roleSelects.contains(temp);
	}

	/**
	 * Averages only the chosen-role lines; for example, scores of 80, 90 and 70 give 240 / 3 = 80,
	 * and lines from other roles are skipped.
	 */
	private float getResultScore() {
		float score = 0;
		int num = 0;
		for (int i = 0; i < roleActs.size(); i++) {
			RoleSelect temp = new RoleSelect(roleActs.get(i).getRole());
			if (roleSelects.contains(temp)) {
				for (int j = 0; j < roleActs.get(i).getElements().size(); j++) {
					score = score + roleActs.get(i).getElements().get(j).getScore();
					num++;
				}
			}
		}
		return (score / num);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_roleact_stop:
			// Disabled to block repeated taps; each branch below re-enables it except the one that
			// calls stop(true), where showStopDialog re-enables it.
			v.setEnabled(false);
			if (act) {
				// 检测sdk是否存在
				if (RoleActManager.getInstance(context).getEvaluate().getIOralEvalSDK() != null) {
					RoleActManager.getInstance(context).stop(true);
				} else {
					DialogUtil.createRoleActStopDialog(context, handler);
					v.setEnabled(true);
				}
			} else {
				MediaPlayerUtil.stop();
				DialogUtil.createRoleActStopDialog(context, handler);
				v.setEnabled(true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the stop button so the same stop logic runs; other keys return false
		// without default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stop.performClick();
			return true;
		}
		return false;
	}

	/**
	 * An rState of 0 resets the progress and hides the button, an rState of 1 switches to the
	 * playing background, and any other value only updates the progress.
	 */
	private void setRecordProgress(RoleElement element) {
		if (record.getMax() != element.getrMaxProgress())
			record.setMax(element.getrMaxProgress());
		if (element.getrState() == 0) {
			// 没有录音
			element.setrCurProgress(0);
			record.setBackgroundResource(R.drawable.btn_roleact_record_normal);
			record.setVisibility(View.GONE);
		} else if (element.getrState() == 1) {
			// 开始录音
			record.setBackgroundResource(R.drawable.btn_roleact_record_playing);
	
		}
		record.setProgress(element.getrCurProgress());
	}

	@Override
	public void onStateChanged(final RoleElement element) {
		// Posting through the view moves the UI update onto the main thread.
		record.post(new Runnable() {

			@Override
			public void run() {
				setRecordProgress(element);
			}
		});
	}

	@Override
	public void onProgressed(final RoleElement element) {
		record.post(new Runnable() {

			@Override
			public void run() {
				setRecordProgress(element);
			}
		});
	}

	@Override
	public void showStopDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DialogUtil.createRoleActStopDialog(context, handler);
				stop.setEnabled(true);

			}
		});
	}

	@Override
	public void startRoleAct() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (childPosition < roleActs.get(groupPosition).getElements().size() - 1) {
					childPosition++;
					smoothToPosition();
				} else {
					if (groupPosition < roleActs.size() - 1) {
						childPosition = 0;
						groupPosition++;
						smoothToPosition();
					} else {
						// 播放完毕
						handler.sendEmptyMessage(HandlerStrings.ROLE_ACT_FINISH);
					}
				}
			}

		});
	}

	@Override
	public void showErrorMsg(final SDKError err) {
		record.post(new Runnable() {

			@Override
			public void run() {
				VoiceEvaluate.onlineSDKError(context, err);
			}
		});
	}

}
