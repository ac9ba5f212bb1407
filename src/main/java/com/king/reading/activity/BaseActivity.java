/*
 * A base activity that registers each screen with the application and reads the stored username,
 * usernum and psw once in onCreate. In onStart it starts UserStateService when all three values
 * exist, then listens for three account-state broadcasts until onStop. Any of those broadcasts
 * stops the service and shows a dialog that cannot be cancelled. Its OK button opens
 * LoginActivity. Pressing back twice within two seconds exits the whole application.
 */
package com.king.reading.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.king.reading.util.UserStateService;
import com.king.reading.util.Utils;
import com.king.syslearning.R;
import com.zalrino.sunnytask.application.S_MyApplication;

public class BaseActivity extends Activity {
	/**
	 * Holds the time of the last back press that showed the hint. Starting at 0 means the first
	 * press always falls outside the two-second window.
	 */
	private long exitTime = 0;
	private StateReceiver receiver;
	private final String ACTION_RELOGIN = "com.king.reading.relogin";
	private final String ACTION_WRONGPSW = "com.king.reading.wrongpsw";
	private final String ACTION_NOUSER = "com.king.reading.nouser";

	private String username, usernum, psw;

	/**
	 * Holds the activity the application reports as current right after this one is added. It
	 * serves as the context for the service intents, the dialog and the login intent.
	 */
	private Activity currActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These window changes belong before subclasses call setContentView after super.onCreate,
		// because requestWindowFeature must run before any content is set.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		S_MyApplication.getInstance().addActivity(this);
		currActivity = S_MyApplication.getInstance().currentActivity();
		
		username = Utils.sharePreGet(this.getApplicationContext(), "username");
		usernum = Utils.sharePreGet(this.getApplicationContext(), "usernum");
		psw = Utils.sharePreGet(this.getApplicationContext(), "psw");
	}

	@Override
	protected void onStart() {
		super.onStart();

		// If any of the three stored values is missing, for example before a first login, no
		// service is started.
		if (usernum != null && psw != null && username != null) {
			startService(new Intent(currActivity, UserStateService.class));
		}

		// A new receiver is registered on every onStart and unregistered in onStop, so
		// registrations stay paired across visible periods.
		receiver = new StateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_NOUSER);
		filter.addAction(ACTION_RELOGIN);
		filter.addAction(ACTION_WRONGPSW);
		registerReceiver(receiver, filter);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 双击 退出 程序
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				S_MyApplication.getInstance().exit();
			}
			// Returning true consumes the back press, so the default handling never finishes just
			// this activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Every message delivered to this handler exits the whole application through S_MyApplication.
	 */
	Handler handler_Logout = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			S_MyApplication.getInstance().exit();
			return false;
		}
	});

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
	}

	private class StateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Stops the service that onStart started before the user is prompted.
			stopService(new Intent(currActivity, UserStateService.class));

			AlertDialog.Builder dialog = new AlertDialog.Builder(currActivity);
			// Not cancellable, so the dialog can only be closed with OK, which always leads to the
			// login screen.
			dialog.setCancelable(false);

			// Each registered action sets its own message. Only one action arrives per broadcast,
			// so at most one message is set.
			if (intent.getAction().equals(ACTION_RELOGIN))
				dialog.setMessage(R.string.str_relogin);

			if (intent.getAction().equals(ACTION_WRONGPSW))
				dialog.setMessage("");
			
			if(intent.getAction().equals(ACTION_NOUSER)){
				dialog.setMessage("该账号不存在或被禁用，请换用别的账号。如有疑问，请联系示例应用客服");
			}


			dialog.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							startActivity(new Intent(currActivity,
									LoginActivity.class));
							Log.i("StateReceiver", "");
							// When the current screen is itself LoginActivity it stays open. Any
							// other screen is finished, so back does not return to it.
							if (!currActivity.getClass().equals(LoginActivity.class))
								currActivity.finish();
						}
					});
			dialog.show();

		}
	}
}
