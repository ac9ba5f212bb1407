/*
 * Splash screen that gates entry on an app version check. onCreate starts the check through
 * UpdataVersionDialog and hands it mhandler. When the check posts the timer code, a Timer posts
 * 0x1003 after 2000 ms, which opens the guide on first launch or login otherwise and bumps the
 * stored launch count. onPause cancels the timer and clears mIsStart. onResume reposts 0x1003
 * right away if the timer had started but navigation had not run.
 */
package com.zalrino.sunnytask.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.king.syslearning.R;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.UpdataVersionDialog;
import com.lidroid.xutils.BitmapUtils;

import java.util.Timer;
import java.util.TimerTask;

public class S_LaunchActivity  extends BaseActivity {

    private ImageView loading_iv;
    public BitmapUtils bitmapUtils;
    private Timer mTimer;
    private boolean isGetTimer;
    private boolean mIsStart;
    private String TAG = "LaunchActivity";
    private UpdataVersionDialog updataVersionDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_activity_launch);
        SharedPreferencesUtil.initPreferences(this);
        // mhandler is passed in so the version check can post its codes back, including the code
        // that shows the update prompt.
        updataVersionDialog = new UpdataVersionDialog("LaunchActivity", this, mhandler);
        updataVersionDialog.Check_APPVersion(false);

    }

    /**
     * Built during construction on the main thread, this Handler binds to the main looper, so the
     * TimerTask's post from the timer thread is handled on the UI thread.
     */
    public Handler mhandler = new Handler() {

        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 17895700: // 开启定时器
                    Log.e("update", "更新版本返回信息了");
                    timer();
                    break;

                case 17895702: // 开启提示框
                    updataVersionDialog.MyDialog("updateVersion", "目前不是最新版本，是否更新",S_LaunchActivity.this);
                    break;
                case 0x1003: // 启动
                    Log.e("update", "跑启动了了==="+"启动布尔值"+mIsStart);
                    // Navigation only happens once mIsStart is set, either by the timer task or by
                    // onResume.
                    if (mIsStart) {//如果第一次进入主页面（第一次运行情况，进入引导页） 其他进入登录页面
                        // A count of 0 opens the guide and saves 1; otherwise login opens and the
                        // count is bumped, for example 3 becomes 4.
                        if (SharedPreferencesUtil.getLaunchTimes() == 0) {
                            Intent intent = new Intent();
                            intent.setClass(S_LaunchActivity.this, S_GuideActivity.class);
                            S_LaunchActivity.this.startActivity(intent);
                            finish();
                            SharedPreferencesUtil
                                    .saveLaunchTimes(1);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(S_LaunchActivity.this, S_LoginActivity.class);
                            S_LaunchActivity.this.startActivity(intent);
                            finish();
                            SharedPreferencesUtil
                                    .saveLaunchTimes(SharedPreferencesUtil.getLaunchTimes()+1);
                        }


                    }
                    break;
            }
        }
    };

    private void timer() {
        mTimer = new Timer();
        isGetTimer = true;
        // The task runs on the Timer's background thread and sets mIsStart before posting, so the
        // handler sees true when 0x1003 arrives.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mIsStart = true;
                Message msg = new Message();
                msg.what = 0x1003;
                mhandler.sendMessage(msg);
                Log.e("update", "跑Timer了");
            }

        }, 2000);
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {

    }

    protected void onResume() {
        JPushInterface.onResume(this);
        super.onResume();
        // isGetTimer is true only after timer() ran. mIsStart is set right after posting, but the
        // message is queued, so it is already true by the time the handler reads it.
        if (isGetTimer && !mIsStart) {
            Message msg = Message.obtain();
            msg.what = 0x1003;
            mhandler.sendMessage(msg);
            mIsStart = true;
        }
    }

    protected void onPause() {
        JPushInterface.onPause(this);
        super.onPause();
        // Cancelling drops a pending task; clearing mIsStart also makes an already queued 0x1003
        // do nothing when it is handled.
        if (mTimer != null) {
            mTimer.cancel();
            mIsStart = false;
        }
    }


}
