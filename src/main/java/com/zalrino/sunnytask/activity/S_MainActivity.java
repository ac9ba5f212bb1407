/*
 * Hosts a four-tab bottom bar whose taps swap fragments inside one container, and also sets the
 * push notification style and registers a receiver for custom push messages. initView binds the
 * tab views, then initData labels them and selects tab 0. setChioceItem hides every fragment
 * already created in one transaction, marks the chosen icon as pressed, adds or shows the chosen
 * fragment and commits. POSITION records the current tab so that a repeat tap does nothing. The
 * second tab instead starts another activity and finishes this one, and back must be pressed twice
 * within two seconds to clear the session and exit.
 */
package com.zalrino.sunnytask.activity;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.king.reading.activity.MainActivity2;
import com.king.syslearning.R;
import com.zalrino.dub.fragment.DubDisplayFragment;
import com.zalrino.sunnytask.application.S_MyApplication;
import com.zalrino.sunnytask.callback.S_DubCallBack;
import com.zalrino.sunnytask.fragment.S_MeFragment;
import com.zalrino.sunnytask.fragment.S_SynchronizeFragment;
import com.zalrino.sunnytask.fragment.S_TaskFragment;
import com.zalrino.sunnytask.utils.ExampleUtil;
import com.zalrino.sunnytask.utils.S_StringUtils;
import com.zalrino.sunnytask.utils.Session;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class S_MainActivity extends FragmentActivity implements View.OnClickListener {

	private FragmentManager fManager;
	/**
	 * Index of the selected tab (0 task, 1 synchronize, 2 dubbing, 3 me); only setChioceItem
	 * writes it, and onClick reads it to skip re-selecting the current tab.
	 */
	private int POSITION = 0;
	private ImageView iv_main_task, iv_main_synchronize, iv_main_qpy,
			iv_main_me;
	private TextView tv_main_task, tv_main_synchronize, tv_main_qpy, tv_main_me;
	/**
	 * Tab labels in tab order, filled in initData.
	 */
	private List<TextView> listText;
	/**
	 * The task, synchronize and me fragments are created on first selection and then kept, only
	 * hidden or shown; the dubbing fragment is replaced on every visit.
	 */
	private S_TaskFragment taskFragment;
	private S_SynchronizeFragment synchronizeFragment;
	private DubDisplayFragment dubDisplayFragment;
	
	private S_MeFragment meFragment;
	// 退出时间
	private long exitTime = 0;

	// for receive customer msg from jpush server
	private MessageReceiver mMessageReceiver;
	/**
	 * Action the receiver listens for; its intents carry the KEY_MESSAGE and KEY_EXTRAS string
	 * extras.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	public static boolean isForeground = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because the platform throws if a
		// feature is requested after content is set.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.s_activity_main);
		initView();

		S_MyApplication app = (S_MyApplication) getApplication();
		// Adds this activity to the application's shared activity list.
		app.activities.add(this);
		// 注册消息接收器
		registerMessageReceiver();
		setStyleBasic();//设置弹出通知样式
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//将消息数量设置为0 
		SharedPreferencesUtil.saveIcon_Number(0);
		if(Build.MANUFACTURER.equalsIgnoreCase("samsung")){//三星
			ExampleUtil.setBadgeOfSumsung(S_MainActivity.this, lancherActivityClassName, SharedPreferencesUtil.getIcon_Number());
		}
		
	}
	
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();

		// Priority only affects the order of ordered broadcasts among receivers.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);///最高优先级，最先获得通知
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}
	
	/**
	 * 极光推送自己传递的参数
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Builds text of the message plus an extras line only when extras are non-empty; for
			// example message "hi" with empty extras gives "message : hi\n".
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}

			}
		}
	}
	/**
	 * 极光推送设置通知样式
	 * 
	 */
	private void setStyleBasic() {
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(
				S_MainActivity.this);
		builder.statusBarDrawable = R.drawable.icon_kingreading;
		 builder.notificationFlags = Notification.FLAG_AUTO_CANCEL ; // 设置为点击后自动消失
		builder.notificationDefaults = Notification.DEFAULT_SOUND; // 设置为默认的声音
		 // Registers the builder under id 1, so notifications that use builder 1 get this icon,
		 // close when tapped and play the default sound.
		 JPushInterface.setPushNotificationBuilder(1, builder);
		
	}

	private void initView() {
		fManager = getSupportFragmentManager();
		findViewById(R.id.ll_main_renwu).setOnClickListener(this);
		findViewById(R.id.ll_main_tongbu).setOnClickListener(this);
		findViewById(R.id.ll_main_qpy).setOnClickListener(this);
		findViewById(R.id.ll_main_me).setOnClickListener(this);

		tv_main_task = (TextView) findViewById(R.id.tv_main_task);
		tv_main_synchronize = (TextView) findViewById(R.id.tv_main_synchronize);
		tv_main_qpy = (TextView) findViewById(R.id.tv_main_qpy);
		tv_main_me = (TextView) findViewById(R.id.tv_main_me);

		iv_main_task = (ImageView) findViewById(R.id.iv_main_task);
		iv_main_synchronize = (ImageView) findViewById(R.id.iv_main_synchronize);
		iv_main_qpy = (ImageView) findViewById(R.id.iv_main_qpy);
		iv_main_me = (ImageView) findViewById(R.id.iv_main_me);

		// initData uses the views bound above, so it must run after them.
		initData();
	}

	private void initData() {
		tv_main_task.setText("任务");
		tv_main_synchronize.setText("同步");
		tv_main_qpy.setText("趣配音");
		tv_main_me.setText("我");
		iv_main_task.setBackgroundResource(R.drawable.s_task_press);
		iv_main_synchronize.setBackgroundResource(R.drawable.s_synchronize);
		iv_main_qpy.setBackgroundResource(R.drawable.s_qupeiyin);
		iv_main_me.setBackgroundResource(R.drawable.s_me);
		listText = new ArrayList<TextView>();
		listText.add(tv_main_task);
		listText.add(tv_main_synchronize);
		listText.add(tv_main_qpy);
		listText.add(tv_main_me);
		// Called directly rather than through onClick, because onClick skips index 0 while
		// POSITION is already 0.
		setChioceItem(0);
	}
  
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_main_renwu:
			if (POSITION != 0) {
				setChioceItem(0);
			}
			
			break;
		case R.id.ll_main_tongbu:
			if (POSITION != 1) {
				setChioceItem(1);
			}
			// Selecting the synchronize tab is followed at once by launching MainActivity2 and
			// finishing this activity.
			Intent i = new Intent(S_MainActivity.this,MainActivity2.class);
			startActivity(i);
			
			finish();
			break;
		case R.id.ll_main_qpy:
			if (POSITION != 2) {
				setChioceItem(2);
			}
			break;

		case R.id.ll_main_me:
			if (POSITION != 3) {
				setChioceItem(3);
			}
			break;

		default:
			break;
		}
	}

	// 点击切换界面
	public void setChioceItem(int index) {
		FragmentTransaction transaction = fManager.beginTransaction();
		// Hiding everything first leaves only the fragment added or shown below visible after
		// commit.
		hideFragments(transaction);
		switch (index) {
		case 0:
			POSITION = 0;
			iv_main_task.setBackgroundResource(R.drawable.s_task_press);
			iv_main_synchronize.setBackgroundResource(R.drawable.s_synchronize);
			iv_main_qpy.setBackgroundResource(R.drawable.s_qupeiyin);
			iv_main_me.setBackgroundResource(R.drawable.s_me);
			
			// A first visit adds the fragment to fl_main; later visits show the kept instance.
			if (taskFragment == null) {
				taskFragment = new S_TaskFragment();
				transaction.add(R.id.fl_main, taskFragment);
			} else {
				transaction.show(taskFragment);
			}
			break;
		case 1:
			POSITION = 1;
			iv_main_task.setBackgroundResource(R.drawable.s_task);
			iv_main_synchronize.setBackgroundResource(R.drawable.s_synchronize_press);
			iv_main_qpy.setBackgroundResource(R.drawable.s_qupeiyin);
			iv_main_me.setBackgroundResource(R.drawable.s_me);
			if (synchronizeFragment == null) {
				synchronizeFragment = new S_SynchronizeFragment();
				transaction.add(R.id.fl_main, synchronizeFragment);
			} else {
				transaction.show(synchronizeFragment);
			}
			break;
		case 2:
			POSITION = 2;
			iv_main_task.setBackgroundResource(R.drawable.s_task);
			iv_main_synchronize.setBackgroundResource(R.drawable.s_synchronize);
			iv_main_qpy.setBackgroundResource(R.drawable.s_qpy_press);
			iv_main_me.setBackgroundResource(R.drawable.s_me);
				// Unlike the other tabs, this one builds a new instance on every visit, in place of
				// the last one. Its find() callback switches back to the task tab.
				if (dubDisplayFragment != null) {
					// The previous instance is removed, so only the newest dubbing fragment stays
					// in fl_main.
					transaction.remove(dubDisplayFragment);
				}
				dubDisplayFragment = new DubDisplayFragment(new S_DubCallBack() {
			
			@Override
			public void find() {
				 //转到任务fragment
				setChioceItem(0);
			}
		});
				transaction.add(R.id.fl_main, dubDisplayFragment);
			break;
		case 3:
			POSITION = 3;
			iv_main_task.setBackgroundResource(R.drawable.s_task);
			iv_main_synchronize.setBackgroundResource(R.drawable.s_synchronize);
			iv_main_qpy.setBackgroundResource(R.drawable.s_qupeiyin);
			iv_main_me.setBackgroundResource(R.drawable.s_me_press);
			
			if (meFragment == null) {
				meFragment = new S_MeFragment();
				transaction.add(R.id.fl_main, meFragment);
			} else {
				transaction.show(meFragment);
			}
			break;
		default:
			break;
		}
		// commit is asynchronous; the hide/show/add steps take effect later on the main thread.
		transaction.commit();
	}

	// 隐藏所有Fragment
	private void hideFragments(FragmentTransaction transaction) {
		// Fragments that have not been created yet are skipped.
		if (taskFragment != null) {
			transaction.hide(taskFragment);
		}
		if (synchronizeFragment != null) {
			transaction.hide(synchronizeFragment);
		}
		if (dubDisplayFragment != null) {
			transaction.hide(dubDisplayFragment);
		}
		if (meFragment != null) {
			transaction.hide(meFragment);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			
			// Example: exitTime is 0 and a press at 10000 ms gives a gap over 2000, so the toast
			// shows and exitTime becomes 10000; a press at 11500 gives 1500 and takes the exit
			// path; a press at 13000 instead would show the toast again.
			if ( (System.currentTimeMillis() - exitTime) > 2000) {  
			        Toast.makeText(getApplicationContext(), "再按一次退出程序",  Toast.LENGTH_SHORT).show();                                
			        exitTime = System.currentTimeMillis();   
			} else {
					// Exit path: clears the session, logs out, exits the application, then
					// finishes this activity.
					Session ss = Session.getSession();
					ss.cleanUpSession();
					S_StringUtils.loginout("S_MainActivity", false, null, "");
					S_StringUtils.exitApplication();
					finish();				
			}
			// The back key is consumed in both branches, so the default back handling never closes
			// the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(S_MainActivity.class.getSimpleName(), "onActivityResult: 回调头像" );
		// Every result is forwarded to the me tab's fragment; the log text marks this as the
		// avatar path.
		meFragment.My_ActivityResult(requestCode,resultCode,data);
	}

	// 这个name必须真实存在的 类名
		private static final String lancherActivityClassName = S_LaunchActivity.class.getName();

}
