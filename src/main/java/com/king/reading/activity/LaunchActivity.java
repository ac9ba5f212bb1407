/*
 * Full-screen splash that passes a Handler to Update_App and then routes the user based on the
 * messages that come back. A what of 0 restores the splash and, when arg1 is -1, runs the shared
 * routing task once the splash has been visible for at least two seconds. A what of -100 swaps in
 * a no-network panel with a reload button. The routing task shows GuideActivity when the stored
 * version differs from the current one; otherwise it checks the network and picks login, the
 * edition list or the main screen from stored preferences.
 */
package com.king.reading.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.king.percent.support.PercentLinearLayout;
import com.king.reading.util.Update_App;
import com.king.reading.util.Utils;
import com.king.syslearning.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class LaunchActivity extends Activity implements View.OnClickListener{
    /**
     * currTime marks when the splash, or the latest reload, started and is used for the two-second
     * minimum. exitTime holds the last back press for the double-press exit.
     */
    private long currTime, exitTime = 0;
    /**
     * isBackEnable is true only while the no-network panel is shown. showToast stays false for the
     * first failure, so only later failures show a toast.
     */
    private boolean isBackEnable, showToast = false;
    private PercentLinearLayout parent_launch, parent_no_network;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.setDebugMode(false);
        getWindow().addFlags(WindowManager.LayoutParams.
                FLAG_FULLSCREEN);
        // Window features must be requested before setContentView; requesting them later makes the
        // framework throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_launch);
        parent_launch = (PercentLinearLayout) findViewById(R.id.parent_launch);
        parent_no_network = (PercentLinearLayout) findViewById(R.id.parent_no_network);
        currTime = System.currentTimeMillis();
        new Update_App(this, false, false,handler);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
//准备跳转Activity
    private void startActivity(){
        // This runs on the Timer thread through task. With all six account keys stored, a saved
        // CourseName or EditionName leads to MainActivity2 and neither leads to
        // Edition_ListActivity; any missing key leads to LoginActivity. The activity finishes in
        // every case.
        String username = Utils.sharePreGet(getApplicationContext(), "username");
        String usernum = Utils.sharePreGet(getApplicationContext(), "usernum");
        String psw = Utils.sharePreGet(getApplicationContext(), "psw");
        String UserSchool = Utils.sharePreGet(getApplicationContext(), "userschool");
        String UserGrade = Utils.sharePreGet(getApplicationContext(), "userclass");
        String UserPhone = Utils.sharePreGet(getApplicationContext(), "userphone");
        if (usernum != null && psw != null && username != null && UserSchool != null && UserGrade != null && UserPhone != null) {
            String CourseName = Utils.sharePreGet(getApplicationContext(), "CourseName");
            String EditionName = Utils.sharePreGet(getApplicationContext(), "EditionName");
            Intent intent = new Intent();
            if (CourseName != null) {
                intent.setClass(LaunchActivity.this, MainActivity2.class);
            } else if (EditionName != null) {
                intent.setClass(LaunchActivity.this, MainActivity2.class);
            } else {
                intent.setClass(LaunchActivity.this, Edition_ListActivity.class);
            }
            startActivity(intent);
        }else {
            startActivity(new Intent(LaunchActivity.this, LoginActivity.class));

        }
        finish();
    }
    /**
     * The handler is created in a field initializer, so it is bound to the thread that builds the
     * activity. The Timer thread posts -100 here so that view changes happen on that thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    isBackEnable = false;
                    showToast = false;
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    parent_launch.setVisibility(View.VISIBLE);
                    parent_no_network.setVisibility(View.GONE);
                    if (msg.arg1 == -1) {
                        // keep the launch screen visible for at least two seconds
                        int interval = (int) (System.currentTimeMillis() - currTime);
                        // Example: if 500 ms have passed since currTime, the delay becomes 1500
                        // ms; after 2500 ms it is 0 and the task runs at once.
                        if (interval > 2000) {
                            interval = 0;
                        } else {
                            interval = 2000 - interval;
                        }
                        final Timer timer = new Timer();
                        // The shared task is wrapped in a fresh TimerTask because a TimerTask
                        // instance can be scheduled only once. Cancelling in finally stops this
                        // one-shot Timer's thread even if routing throws.
                        timer.schedule(new TimerTask() { public void run() { try { task.run(); } finally { timer.cancel(); } } }, interval);
                    }
                    break;
                case -100:
                    // showToast is false on the first failure after launch or after a 0 message,
                    // so the toast appears only on a repeated failure, such as a failed reload.
                    if (showToast) {
                        Toast.makeText(getApplicationContext(), R.string.str_network_inavailable, Toast.LENGTH_SHORT).show();
                    }
                    isBackEnable = true;
                    // The error panel leaves full screen and shows a translucent status bar; case
                    // 0 adds full screen back.
                    getWindow().addFlags(WindowManager.LayoutParams.
                            FLAG_TRANSLUCENT_STATUS);
                    getWindow().clearFlags(WindowManager.LayoutParams.
                            FLAG_FULLSCREEN);
                    parent_launch.setVisibility(View.GONE);
                    parent_no_network.setVisibility(View.VISIBLE);
                    Button btn_reload = (Button) findViewById(R.id.btn_reload);
                    btn_reload.setOnClickListener(LaunchActivity.this);
                    showToast = true;
                    break;
                default:
                    new Timer().schedule(task, (int) (System.currentTimeMillis() - currTime));
                    break;

            }
            return false;
        }
    });
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // A missing lastVersion or a changed version shows the guide, which saves the current
            // version when confirmed.
            String lastVersion = Utils.sharePreGet(LaunchActivity.this, "lastVersion");
            if (lastVersion != null && Utils.getVersion(LaunchActivity.this).equals(lastVersion)) {
                if (Utils.isNetworkAvailable(getApplicationContext())) {
                    startActivity();
                } else {
                    // Views can't be changed from the Timer thread, so the failure is posted to
                    // the handler.
                    handler.sendEmptyMessage(-100);

                }
            } else {
                startActivity(new Intent(LaunchActivity.this, GuideActivity.class));
                finish();
            }
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: the first back press on the error panel shows a toast and records the time; a
        // second press within 2000 ms finishes the activity, and a later one just restarts the
        // window.
        if (isBackEnable) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (System.currentTimeMillis() - exitTime > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                }
            }
        }
        // Returning true for back consumes it in every state, so the splash can't be left while
        // isBackEnable is false. Other keys fall through to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_reload) {
            // Resetting currTime makes the two-second minimum count from the retry rather than
            // from the first launch.
            currTime = System.currentTimeMillis();
            new Update_App(this, true, false,handler);
        }
    }
}
