/*
 * Sends the user's feedback text to the server and reports the result. A tap on the commit button
 * reaches commit, which first calls Valica; Valica reads the typed text and the stored user ID and
 * token into fields, and commit posts those fields along with the app version name. A successful
 * response goes through the handler, which closes the progress dialog, shows a toast and closes
 * the screen. A failed response is handled inside the callback itself, and the screen stays open.
 * The dialog field is shared by Loading, which creates it, and disMissDialog, which closes it.
 */
package com.zalrino.sunnytask.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.king.syslearning.R;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.MyProgressDialog;
import com.zalrino.sunnytask.utils.NetWorkHelper;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 意见反馈界面
 */
public class S_FeedBackActivity extends BaseActivity implements View.OnClickListener{

    private EditText editText;
    /**
     * Loading creates a new dialog for each submission, and disMissDialog closes whichever one is
     * currently stored here.
     */
    private MyProgressDialog dialog;
    /**
     * UserID and Token are filled in by Valica and then read by commit as request body parameters.
     */
    String UserID;
    String Token;
    private static final int COMMIT_SUCCESS = 1;
    private static final int COMMIT_FAIL = 2;
    Handler handler;
    /**
     * Holds the feedback text exactly as typed, captured by Valica so that commit sends the same
     * text that was checked.
     */
    String editTextString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables() {
        // Prepares the preferences helper that Valica later uses to read the user ID and token.
        SharedPreferencesUtil.initPreferences(getApplicationContext());
        initHandler();
    }
    private void initHandler() {
        // Because no Looper is passed, this Handler uses the Looper of the thread that calls
        // initHandler.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case COMMIT_SUCCESS:
                        disMissDialog();
                        Toast_Util.ToastString(getApplicationContext(),"提交成功");
                        finish();
                        break;
                    case COMMIT_FAIL:
                        disMissDialog();
                        Toast_Util.ToastString(getApplicationContext(),"提交失败");
                        break;
                }
                // Returning false lets the Handler's own handleMessage run as well after this
                // callback.
                return false;
            }
        });
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.s_activity_feedback);
        // inject binds the @OnClick back method to its view.
        ViewUtils.inject(this);
        TextView titleCenter = (TextView) findViewById(R.id.title_tv);
        titleCenter.setText("反馈建议");
        findViewById(R.id.commit).setOnClickListener(this);
        editText = (EditText) findViewById(R.id.feedback_edt);
    }

    @Override
    protected void loadData() {

    }
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.commit:
                commit();
                break;

            default:
                break;
        }
    }
    @OnClick(R.id.back)
    private void back(View v) {
        finish();
    }
    private void commit() {
        // Nothing is sent unless Valica returns true, and Valica has already shown the reason
        // whenever it returns false.
        if (Valica()) {
            if (NetWorkHelper.IsHaveInternet(getApplicationContext())) {
                Loading("正在提交");
                final HttpUtils httpUtils = MyHttpUtils.getInstence(getApplicationContext());
                final RequestParams params = new RequestParams();
                params.addBodyParameter("UserID",UserID);
                params.addBodyParameter("Feedback", editTextString);
                params.addBodyParameter("AppVersion", getVersion());
                params.addBodyParameter("Token",Token);
                // The host comes from the system property syslearning.host, with a built-in
                // address used when the property is not set, and the port is 5050.
                httpUtils.send(HttpRequest.HttpMethod.POST, "http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":5050/SunnyTask/Api/Account/SendFeedback", params, new RequestCallBack<String>(){
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Log.e("TAG", "onSuccess: 提交反馈成功");
                        // The response body is not checked, so any response that reaches onSuccess
                        // counts as a submitted feedback.
                        handler.sendEmptyMessage(COMMIT_SUCCESS);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        disMissDialog();
                        // The error message is compared with the timeout exception's class name to
                        // choose between a timeout toast and a no-response toast.
                        if (msg.equals("java.net.SocketTimeoutException")) {
                            Toast_Util.ToastString(getApplicationContext(),"网络连接超时");
                        } else {
                            Toast_Util.ToastString(getApplicationContext(),"当前服务器无响应，请稍后重试");
                        }
                    }
                });
            } else {
                Toast_Util.ToastString(getApplicationContext(),"没有网络，请开启联网");
            }
        }
    }
    private boolean Valica() {
        boolean bool=false;
        // The text is not trimmed, so input made only of spaces passes the emptiness check and is
        // sent.
        editTextString = editText.getText().toString();
        if (TextUtils.isEmpty(editTextString)) {
            Toast_Util.ToastString(getApplicationContext(),"输入为空");
        } else {
            UserID = SharedPreferencesUtil.getUserID();
            Token = SharedPreferencesUtil.getToken();
            // Both values must be non-empty; if either is missing, the user is told the user
            // information is not saved.
            if (TextUtils.isEmpty(UserID) || TextUtils.isEmpty(Token)) {
                Toast_Util.ToastString(getApplicationContext(),"用户信息没保存");
            } else {
                bool = true;
            }
        }
        return bool;
    }
    /**
     * 获取应用程序的版本名
     */
    public String getVersion() {
        String version;
        try {
            PackageManager packageManager = getPackageManager();
            // getPackageName()是当前应用的包名
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
            version = packInfo.versionName;

        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to "1.0" when the package info cannot be read.
            version = "1.0";
        }
        return version;
    }
    private void Loading(String string) {
        Log.e("FeedBackActivity", "======发送中。。。。============"+string);
        dialog = new MyProgressDialog(this, string);
        dialog.show();
        // The dialog cannot be cancelled, so it stays up until disMissDialog is called.
        dialog.setCancelable(false);
    }
    private void disMissDialog() {
        // The guard makes extra calls harmless when no dialog was ever created or it is already
        // closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();

        }
    }
}
