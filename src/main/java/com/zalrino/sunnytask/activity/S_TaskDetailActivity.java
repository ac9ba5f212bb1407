/*
 * Shows a list of questions fetched from the server as swipeable pages, used by students doing or
 * redoing homework and by viewers of task details, and submits the answers. initVariables reads
 * the id and type extras and registers a connectivity receiver. initViews binds the views and
 * builds the Handler. loadData then posts a request chosen by type; once the reply is parsed and
 * sorted, a handler message builds the JazzyViewPager. Listeners added through the static
 * setmViewPagerListioner are looked up by page index for pause/resume, page changes and the
 * completion check. The submit dialog calls QuestionUtil.SubmitStuAnswer, which reports back
 * through the same handler.
 */
package com.zalrino.sunnytask.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.king.syslearning.R;
import com.zalrino.sunnytask.adapter.QuestionPageAdapter;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.config.Config;
import com.zalrino.sunnytask.myview.JazzyViewPager;
import com.zalrino.sunnytask.utils.MediaPlayerUtil;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.MyProgressDialog;
import com.zalrino.sunnytask.utils.NetWorkHelper;
import com.zalrino.sunnytask.utils.QuestionUtil;
import com.zalrino.sunnytask.utils.S_MyLog;
import com.zalrino.sunnytask.utils.Session;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytask.widgets.OnViewPagerListioner;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 做作业界面，以及老师看学生详情
 */
public class S_TaskDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Listener of the page most recently selected; it stays null until the user changes page, so
     * the lifecycle callbacks then fall back to list index 0. Because it is static it outlives one
     * activity instance, which is why onDestroy resets it.
     */
    private static OnViewPagerListioner mViewPagerListioner;
    /**
     * Static per-page listeners, indexed by page position in onPageSelected and walked in order by
     * isComlpleed; cleared in onDestroy so a later instance starts empty.
     */
    public static ArrayList<OnViewPagerListioner> viewPagerListionerList = new ArrayList<>();
    /**
     * Questions after QuestionUtil.SortQuestion; null until the first successful load, and
     * loadData only sends a request while it is null, so reloading after a success does nothing.
     */
    ArrayList<Question> SortquestionList;
    private RelativeLayout backImageView;
    private Button submitBtn;
    /**
     * Mode string from the intent; picks the request parameter and URL in loadData, whether the
     * submit button can appear (StuDoWork), and whether the offline dialog is shown (StuDoWork,
     * reDone). GetQuestionInfo is replaced by Exercise once data arrives.
     */
    private String type;
    private String url;
    private ArrayList<Question> questionList;
    private Session session;
    LinearLayout ll_loading, ll_net;
    ArrayList<View> views = new ArrayList<>();
    private ImageView reload;
    /**
     * StuTaskID holds the "id" extra and is sent as TaskID, StuTaskID or QuestionID depending on
     * type.
     */
    private String StuTaskID, id;
    private TextView tv_news_busy, tv_wait;
    private Handler handler;
    private JazzyViewPager viewPager;
    private MyProgressDialog dialog;
    /**
     * Offline dialog returned by NetWorkHelper.setNetwork; holding it lets the receiver create at
     * most one at a time and dismiss it when a connection returns. The local dlg in MyDialog
     * shadows this field.
     */
    AlertDialog dlg;
    private ConnectivityManager mConnectivityManager;
    private NetworkInfo netInfo;
    private final String TAG = "ErrorDetailActivity";
    // 声明一个广播
    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
                /* 获取手机的连接服务管理器，这里是连接管理器类*/
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing NetworkInfo for either radio is treated as DISCONNECTED, so a device
            // without mobile data still reaches the branches below.
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo.State wifi = wifiInfo == null ? NetworkInfo.State.DISCONNECTED : wifiInfo.getState();
            NetworkInfo.State mobile = mobileInfo == null ? NetworkInfo.State.DISCONNECTED : mobileInfo.getState();
            // Mobile connected with wifi down dismisses the dialog; neither connected shows it;
            // wifi connected dismisses it, which also covers wifi and mobile both being connected.
            if (wifi != null && mobile != null && NetworkInfo.State.CONNECTED != wifi
                    && NetworkInfo.State.CONNECTED == mobile) {
                Log.e(TAG, "手机网络连接成功");
                if (dlg != null) {
                    if (dlg.isShowing()) {
                        if (dlg != null) {
                            dlg.dismiss();
                            dlg = null;
                        }
                    }
                }
            } else if (wifi != null && mobile != null && NetworkInfo.State.CONNECTED != wifi
                    && NetworkInfo.State.CONNECTED != mobile) {
                try {
                    Log.e(TAG, "手机没有任何的网络");
                    if (type.equals("StuDoWork") || type.equals("reDone")) {
                        if (dlg == null) {
                            // The dialog is created only when none is held, so repeated broadcasts
                            // do not stack dialogs; it is given this activity's handler.
                            dlg = NetWorkHelper.setNetwork(S_TaskDetailActivity.this, handler);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (wifi != null && NetworkInfo.State.CONNECTED == wifi) {// 某个时间让广播显示连接上
                Log.e(TAG, "无线网络连接成功");
                if (dlg != null) {
                    if (dlg.isShowing()) {
                        if (dlg != null) {
                            dlg.dismiss();
                            dlg = null;
                        }
                    }
                }
            }
        }
    };
    /**
     * Position reported by the first onPageScrolled callback of a swipe, i.e. the page being left;
     * -1 means no swipe is being tracked. onPageSelected reads it and resets it to -1.
     */
    int onPageScrolled = -1;

    /**
     * Both id and type must be present, otherwise a toast is shown and the activity finishes. The
     * id is also saved via SharedPreferencesUtil, and the activity is stored in the session under
     * its class name.
     */
    @Override
    protected void initVariables() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("id")) {
                StuTaskID = bundle.getString("id");
                type = bundle.getString("type");
                Log.e(TAG, "StuTaskID===============" + StuTaskID);
                SharedPreferencesUtil.initPreferences(getApplicationContext());
                SharedPreferencesUtil.saveStuTaskID(StuTaskID);
            }
        }
        // finish() does not return from this method, so the session and receiver setup below still
        // run.
        if (StuTaskID == null || type == null) {
            Toast_Util.ToastString(getApplicationContext(), "传递参数不全");
            finish();
        }
        session = Session.getSession(); // 获取session
        session.put("S_TaskDetailActivity", this);//存储此页面
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Unregistered in onDestroy.
        registerReceiver(myNetReceiver, mFilter);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.s_activity_work_detail);
        ViewUtils.inject(this);
        backImageView = (RelativeLayout) findViewById(R.id.item_homework_public_layout_backimg);
        submitBtn = (Button) findViewById(R.id.item_homework_public_resultbtn);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        tv_wait = (TextView) findViewById(R.id.tv_wait);
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        reload = (ImageView) findViewById(R.id.reload);
        tv_news_busy = (TextView) findViewById(R.id.tv_news_busy);
        // Hidden until the handler receives 1118484, either at the last page or when the list has
        // one question.
        submitBtn.setVisibility(View.INVISIBLE);
        backImageView.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        reload.setOnClickListener(this);
        // Must run here, since loadData's callback and the pager adapter both use handler.
        createHandler();
    }

    @SuppressLint("HandlerLeak")
    private void createHandler() {
        // Message 17895732 follows a successful parse, 17895697 and 17895698 follow a submission,
        // 1118484 shows the submit button, and 1118485 finishes the activity and stops audio.
        // Returning false leaves nothing else consuming the message.
        handler = new Handler(new Handler.Callback() {
            @SuppressWarnings("deprecation")
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 17895732: // 题目数据加载成功
                        if (type.equals("GetQuestionInfo")) {
                            type = "Exercise";
                        }
                        // With exactly one question (1 - 1 == 0) there is no page to swipe to, so
                        // onPageSelected would never report the last page; the button is shown
                        // immediately in StuDoWork mode.
                        if (SortquestionList.size() - 1 == 0) {
                            if (type.equals("StuDoWork")) {
                                handler.sendEmptyMessage(1118484);
                            }
                        }
                        ll_loading.setVisibility(View.INVISIBLE);
                        initJazzyPager(JazzyViewPager.TransitionEffect.Standard);
                        break;
                    case 17895697: // 提交成功
                        MediaPlayerUtil.stop();
                        // The session is cleared before opening the report for the same id, and
                        // this activity is finished so back navigation does not return to the
                        // answered task.
                        session.cleanUpSession();
                        disMissDialog();
                        Toast_Util.ToastString(getApplicationContext(), "提交作业成功");
                        Intent intent = new Intent(S_TaskDetailActivity.this, S_TaskReportActivity.class);
                        intent.putExtra("id", StuTaskID);
                        startActivity(intent);
                        finish();
                        break;
                    case 1118484: // 显示提交按钮
                        submitBtn.setVisibility(View.VISIBLE);
                        break;
                    case 17895698: // 提交失败
                        disMissDialog();
                        Toast_Util.ToastTisString(getApplicationContext(), "网络不好，请从新提交一次吧！");
                        break;
                    case 1118485: // 关闭页面
                        finish();
                        MediaPlayerUtil.stop();
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (mViewPagerListioner != null) {
                mViewPagerListioner.onState(false); // 当前页的监听
            } else if (mViewPagerListioner == null && viewPagerListionerList.size() > 0) {
                viewPagerListionerList.get(0).onState(false); // 还没翻页时取集合中位置(0)的监听
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        MediaPlayerUtil.stop();
        super.onPause();
        try {
            if (mViewPagerListioner != null) {
                mViewPagerListioner.onState(true); // 当前页的监听
            } else if (mViewPagerListioner == null && viewPagerListionerList.size() > 0) {
                viewPagerListionerList.get(0).onState(true); // 还没翻页时取集合中位置(0)的监听
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Static listener state would otherwise carry into the next instance of this activity.
        try {
            MediaPlayerUtil.stop();
            viewPagerListionerList.clear();
            mViewPagerListioner = null;
            if (SortquestionList != null) {
                SortquestionList.clear();
                SortquestionList = null;
            }
            if (myNetReceiver != null) {
                unregisterReceiver(myNetReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

	/**
	 * Returns the static current-page listener, which is null before the first page change.
	 */
	public OnViewPagerListioner getmViewPagerListioner() {
		return mViewPagerListioner;
	}

    /**
     * 接口是用户监听每一题做完的状态并且，每加入一个接口他会代表一页问题
     */
    public static void setmViewPagerListioner(OnViewPagerListioner mViewPagerListioner) {
        // Each call appends, so the order of calls must match the page order, because
        // onPageSelected and onResume index the list by page position. Audio is stopped on every
        // registration.
        viewPagerListionerList.add(mViewPagerListioner);
        MediaPlayerUtil.stop();
    }

    /**
     * 初始化viewPager控件
     *
     * @param effect void
     */
    private void initJazzyPager(JazzyViewPager.TransitionEffect effect) {
        viewPager = (JazzyViewPager) findViewById(R.id.jazzy_pager);
        try {
            // Swaps the pager's private mScroller for a FixedSpeedScroller with an accelerate
            // interpolator and a 200 ms duration; any reflection failure is ignored and the
            // default scroller stays.
            Field mField = JazzyViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            JazzyViewPager.FixedSpeedScroller mScroller = viewPager.new FixedSpeedScroller(viewPager.getContext(),
                    new AccelerateInterpolator());
            mField.set(viewPager, mScroller);
            mScroller.setmDuration(200); // 动画执行速度，越大越慢
        } catch (Exception e) {
        }
        viewPager.setTransitionEffect(effect);
        viewPager.setFadeEnabled(true);
        // The adapter receives the handler, the sorted list, a start index of 0 and the current
        // type.
        viewPager.setAdapter(new QuestionPageAdapter(S_TaskDetailActivity.this, handler, SortquestionList, 0, type));
        viewPager.setPageMargin(20);
        viewPager.setCurrentItem(0); // 让viewPage默认从第一个开始
        viewPager.setSlideCallback(new JazzyViewPager.SlideCallback() {
            @Override
            public void callback(int state, float progress) {
            }
        });
        // Keeps mViewPagerListioner and onPageScrolled in step with the visible page.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pageIndex) {
                Log.e(TAG, "viewPager滑向页是--->" + pageIndex);
                // Reaching the last page shows submit in StuDoWork mode; with 5 questions that is
                // page index 4.
                if (pageIndex == SortquestionList.size() - 1) {
                    if (type.equals("StuDoWork")) {
                        handler.sendEmptyMessage(1118484);
                    }
                }
                MediaPlayerUtil.stop();
                try {
                    // When the swipe began on a different page, that page's listener gets
                    // onState(false) before the new page's onPageChange, and the new listener
                    // becomes current. An exception from an index with no listener is printed and
                    // skips the remaining steps.
                    if (onPageScrolled != pageIndex) {
                        viewPagerListionerList.get(onPageScrolled).onState(false);
                    }
                    viewPagerListionerList.get(pageIndex).onPageChange();
                    mViewPagerListioner = viewPagerListionerList.get(pageIndex);
                    onPageScrolled = -1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {
                // Only the first callback of a swipe is recorded; later ones keep the starting
                // page until onPageSelected resets the value.
                if (onPageScrolled == -1) {
                    Log.e(TAG, "viewPager上个前页是--->" + position);
                    onPageScrolled = position; // 第一个滑动到该页
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    protected void loadData() {
        // Without internet only the reload layout is shown. Otherwise, if nothing is loaded yet,
        // the parameter and URL are chosen by type: hightWrongLook sends TaskID,
        // StuDoWork/StuDetails/TeaDetail/reDone send StuTaskID, GetQuestionInfo sends QuestionID.
        // Any other type adds no parameter and leaves url null.
        if (!NetWorkHelper.IsHaveInternet(getApplicationContext())) {
            ll_net.setVisibility(View.VISIBLE);
        } else {
            if (SortquestionList == null) {
                ll_net.setVisibility(View.INVISIBLE);
                ll_loading.setVisibility(View.VISIBLE);
                HttpUtils httpUtils = MyHttpUtils.getInstence(getApplicationContext());
                RequestParams params = new RequestParams();
                if (type.equals("hightWrongLook")) {// 老师看重点错题浏览详情
                    params.addBodyParameter("TaskID", StuTaskID);
                } else if (type.equals("StuDoWork") || type.equals("StuDetails") || type.equals("TeaDetail")
                        || type.equals("reDone")) {// 学生做作业或者重做错题
                    params.addBodyParameter("StuTaskID", StuTaskID);
                } else if (type.equals("GetQuestionInfo")) {// 问题来自讲解视频里面的
                    params.addBodyParameter("QuestionID", StuTaskID);
                }
                String url = null;
                if (type.equals("StuDoWork") || type.equals("StuDetails") || type.equals("TeaDetail")) {
                    url = Config.GetStuTaskDetails; // 学生获取作业列表详情
                } else if (type.equals("hightWrongLook")) {
                    // The host is read from the syslearning.host system property with a fallback
                    // default, on port 5050; reDone below builds its URL the same way.
                    url = "http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":5050/SunnyTask/Api/TeacherTask/GetWrongQuestions";// 老师看重点错题浏览详情
                } else if (type.equals("reDone")) {
                    url = "http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":5050/SunnyTask/Api/StudentTask/GetStuWrongQuestions"; // 学生获取重做错题列表详
                } else if (type.equals("GetQuestionInfo")) {
                    url = Config.GetQuestionInfo; // 根据试题ID获取详细信息
                }
                httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The loading view is always hidden and the reload layout shown; a
                        // SocketTimeoutException message or exception code 0 reads as a timeout,
                        // anything else as a connection failure.
                        ll_loading.setVisibility(View.INVISIBLE);
                        if (msg.equals("java.net.SocketTimeoutException")) {
                            ll_net.setVisibility(View.VISIBLE);
                            tv_news_busy.setText("网络连接超时");
                        } else if (error.getExceptionCode() == 0) {
                            ll_net.setVisibility(View.VISIBLE);
                            tv_news_busy.setText("网络连接超时");
                        } else {
                            ll_net.setVisibility(View.VISIBLE);
                            tv_news_busy.setText("网络连接失败");
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            Log.e(TAG, responseInfo.result);

                            S_MyLog.i("arg0.result=================" + responseInfo.result);
                            anasiyJson(responseInfo.result);
                        } catch (JSONException e) {
                            ll_loading.setVisibility(View.INVISIBLE);
                            ll_net.setVisibility(View.VISIBLE);
                        }
                    }

                    private void anasiyJson(String result) throws JSONException {
                        JSONObject jsonObject = new JSONObject(result);
                        // The reply must hold a boolean Success; on true, Data is parsed by Gson
                        // as a Question list, sorted, and 17895732 is sent so the pager is built
                        // by the handler on the thread that created it. On false, Message is shown
                        // in the reload layout.
                        if (jsonObject.getBoolean("Success")) {
                            Gson gson = new Gson();
                            questionList = gson.fromJson(jsonObject.getString("Data").toString(),
                                    new TypeToken<List<Question>>() {
                                    }.getType());
                            QuestionUtil questionUtil = new QuestionUtil();
                            SortquestionList = questionUtil.SortQuestion(questionList);
                            handler.sendEmptyMessage(17895732);
                        } else {
                            ll_loading.setVisibility(View.INVISIBLE);
                            ll_net.setVisibility(View.VISIBLE);
                            tv_news_busy.setText(jsonObject.get("Message").toString());
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back stops audio, clears the session and finishes; submit stops audio and opens the
        // dialog according to completion; reload and re_get_data both call loadData.
        switch (v.getId()) {
            case R.id.item_homework_public_layout_backimg:
                // 返回
                MediaPlayerUtil.stop();
                session.cleanUpSession();
                finish();
                break;
            case R.id.item_homework_public_resultbtn:
                // 提交
                MediaPlayerUtil.stop();
                if (isComlpleed()) {
                    MyDialog(true, "作业完成了啦~还可以修改哦\n检查一下再提交吧？");
                } else {
                    MyDialog(false, "作业还没做完哦\n把剩下做完再提交吧");
                }
                break;
            case R.id.reload:
                loadData();
                break;
            case R.id.re_get_data:
                loadData();
                break;
        }
    }

    // 判断是否有没做完
    public boolean isComlpleed() {
        // Asks each listener onResult in list order and returns false at the first incomplete one.
        // An empty list returns true, and an exception partway through also falls through to true.
        try {
            for (int i = 0; i < viewPagerListionerList.size(); i++) {
                if (!viewPagerListionerList.get(i).onResult()) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 自定义Dialog的类
     */
    @SuppressWarnings("deprecation")
    public void MyDialog(Boolean isCompleted, String prompt_content) {
        // The layout is chosen by calling isComlpleed again rather than by isCompleted. In both
        // states the submission is bound to the button labelled 不，我要提交: confirm when complete,
        // cancel when not; the other button only dismisses.
        final AlertDialog dlg = new AlertDialog.Builder(this, R.style.CustomDialog).create();
        dlg.show();
        Window window = dlg.getWindow();
        if (!isComlpleed()) {
            window.setContentView(R.layout.s_dialog_removebinding);
        } else {
            window.setContentView(R.layout.s_dialog_removebinding2);
        }
        TextView textView_tips = (TextView) window.findViewById(R.id.textView_tips);
        Button button_confirm = (Button) window.findViewById(R.id.button_confirm);
        final Button button_cancel = (Button) window.findViewById(R.id.button_cancel);
        if (prompt_content != null) {
            textView_tips.setText(prompt_content);
        }
        if (isCompleted) {
            button_cancel.setText("返回修改");
            button_confirm.setText("不，我要提交");
        } else {
            button_cancel.setText("不，我要提交");
            button_confirm.setText("继续做题");
        }
        button_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlg != null) {
                    if (!isCompleted) {
                        dlg.dismiss();
                    } else {
                        // The progress dialog is shown before SubmitStuAnswer; the handler closes
                        // it on 17895697 or 17895698.
                        Loading("");
                        dlg.dismiss();
                        QuestionUtil.SubmitStuAnswer(getApplicationContext(), handler);
                    }
                }
            }
        });
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlg != null) {
                    if (!isCompleted) {
                        Loading("");
                        dlg.dismiss();
                        QuestionUtil.SubmitStuAnswer(getApplicationContext(), handler);
                    } else {
                        dlg.dismiss();
                    }

                }
            }
        });
    }

    private void Loading(String str) {
        Log.e(TAG, "======发送中。。。。============" + str);
        // Not cancelable, so the user cannot leave while the submission is pending; each call
        // replaces the stored reference that disMissDialog uses.
        dialog = new MyProgressDialog(this, str);
        dialog.show();
        dialog.setCancelable(false);
    }

    private void disMissDialog() {
        // Does nothing when no progress dialog was created or it is already hidden.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

}
