/*
 * Signs a user in with account name and password: it may skip straight to the main screen when
 * saved login data is complete, and otherwise it shows a form whose login button is enabled only
 * while both fields hold text. Pressing login checks the network and the input, shows a progress
 * dialog and POSTs the credentials. The response is parsed on the callback, and results are handed
 * to mHandler as message codes. mHandler then routes the user, while getLoginGson stores the user
 * data in SharedPreferencesUtil. Two quick presses of back clear the session and exit.
 */
package com.zalrino.sunnytask.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.king.syslearning.R;
import com.zalrino.sunnytask.bean.UserBean;
import com.zalrino.sunnytask.utils.ExampleUtil;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.MyProgressDialog;
import com.zalrino.sunnytask.utils.NetWorkHelper;
import com.zalrino.sunnytask.utils.QuestionUtil;
import com.zalrino.sunnytask.utils.S_StringUtils;
import com.zalrino.sunnytask.utils.Session;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytask.utils.UpdataVersionDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class S_LoginActivity extends BaseActivity {
    private static final String TAG = "S_LoginActivity";
    // 账号
    private EditText login_account_et, password_et;
    private Button btn_login;
    private Button login_l1;
    /**
     * Latest text of the password and account fields, written by the two watchers in onTextChanged
     * and read by both watchers to decide whether the login button is enabled.
     */
    private CharSequence psdEditTemString, nameEditTemString;

    /**
     * Holds the "outlog" intent extra. When it equals "outlog", the automatic jump to the main
     * screen is skipped, and it is passed on to the real-person login screen.
     */
    private String tagString;
    private UpdataVersionDialog updataVersionDialog;

    @Override
    protected void initVariables() {
        // 开启友盟调试模式
        MobclickAgent.setDebugMode(true);
    }

    @SuppressLint("NewApi")
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.s_activity_login);
        TextView v = (TextView) findViewById(R.id.title_tv);
        v.setText("账号登录");

        // 不可返回
        LinearLayout back = (LinearLayout) findViewById(R.id.back_iv);
        back.setVisibility(View.INVISIBLE);

        tagString = getIntent().getStringExtra("outlog");

        // 已登录且信息完整时直接进入主界面
        if (tagString == null || !tagString.equals("outlog")) {
            if (SharedPreferencesUtil.IsOutLogin()) {
                if (SharedPreferencesUtil.getUserID() != null && SharedPreferencesUtil.getTrueName() != null) {
                    if ((!SharedPreferencesUtil.getUserID().equals("")) && (!SharedPreferencesUtil.getTrueName().equals("")) && (!SharedPreferencesUtil.getSecurityPhone().equals(""))) {
                        Intent intent = new Intent(getApplicationContext(), S_MainActivity.class);
                        startActivity(intent);
                        finish();
                        // Returning here stops the rest of the views and listeners from being set
                        // up on an activity that is already finishing.
                        return;
                    }
                }
            }
        }

        btn_login = (Button) findViewById(R.id.btn_login);
        // The button starts disabled and is switched on only by the text watchers below.
        btn_login.setEnabled(false);
        login_l1 = (Button) findViewById(R.id.login_l1);
        login_account_et = (EditText) findViewById(R.id.et_account);
        login_account_et.addTextChangedListener(userTextWatcher);
        password_et = (EditText) findViewById(R.id.et_password);
        // Both watchers are attached before the saved values are filled in, so the setText calls
        // below fire them and can enable the button at once.
        password_et.addTextChangedListener(psdTextWatcher);

        // 回填已保存的账号密码
        if (SharedPreferencesUtil.getUserName() != null && SharedPreferencesUtil.getPassWord() != null) {
            login_account_et.setText(SharedPreferencesUtil.getUserName());
            password_et.setText(SharedPreferencesUtil.getPassWord());
        }

        /**
         * @function 忘记密码
         */
        findViewById(R.id.forget_psd).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 跳转修改密码
                Intent intent = new Intent(S_LoginActivity.this, S_PwdForgetVerifyTelActivity.class);
                startActivity(intent);
                // The login screen is finished, so leaving the password screen does not return
                // here.
                finish();
            }
        });
        /**
         * @function 点击登录
         */
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("MainActivity", "try to login");
                if (NetWorkHelper.IsHaveInternet(getApplicationContext())) {
                    // The network is checked first, so validate() and its toasts only run when a
                    // connection exists.
                    if (validate()) {
                        // 获取输入的账号密码
                        login(login_account_et.getText().toString(), password_et.getText().toString());
                    }
                } else {
                    Toast_Util.ToastString(getApplicationContext(), R.string.no_network);
                }
            }
        });
        /**
         * @function 真人登录
         */
        login_l1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), S_LoginTruthActivity.class);
                if (tagString != null) {
                    intent.putExtra("outlog", tagString);
                }
                startActivity(intent);
                // The "outlog" tag travels with the intent, so the other login screen can apply
                // the same skip rule.
                finish();
            }
        });

    };

    @Override
    protected void loadData() {
    }

    // 监听密码框的内容
    TextWatcher psdTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            psdEditTemString = s;

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 账号和密码都不为空时才启用登录按钮
            if (psdEditTemString != null && nameEditTemString != null && psdEditTemString.length() > 0 && nameEditTemString.length() > 0) {
                btn_login.setBackgroundResource(R.drawable.btn_blue);
                btn_login.setEnabled(true);
            } else {
                btn_login.setBackgroundResource(R.drawable.btn_gray);
                btn_login.setEnabled(false);
            }
        }
    };

    TextWatcher userTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            nameEditTemString = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (psdEditTemString != null && nameEditTemString != null && psdEditTemString.length() > 0 && nameEditTemString.length() > 0) {
                btn_login.setEnabled(true);
                btn_login.setBackgroundResource(R.drawable.btn_blue);
            } else {
                btn_login.setEnabled(false);
                btn_login.setBackgroundResource(R.drawable.btn_gray);
            }
        }
    };

    @Override
    protected void onResume() {
        // Forwards lifecycle events to JPush before the superclass call, and onPause does the
        // same.
        JPushInterface.onResume(getApplicationContext());
        super.onResume();
    }

    @Override
    protected void onPause() {
        JPushInterface.onPause(getApplicationContext());
        super.onPause();
    }

    /**
     * @param userPsd 账号密码
     * @function 账号密码登录
     */
    private void login(String userName, String userPsd) {

        Log.i("MainActivity", "login in start!");
        String name = login_account_et.getText().toString().trim();
        String password = password_et.getText().toString().trim();
        Log.i("MainActivity", "获取了账号密码");
        // Shows a non-cancelable dialog. It is closed in onFailure, in getresLogin's error path,
        // or by the handler.
        Loading();

        /* 设置参数,同时用来完成http请求 */
        RequestParams params = new RequestParams();
        params.addBodyParameter("AppID", "YOUR_APP_ID");
        params.addBodyParameter("UserName", name);
        params.addBodyParameter("Password", password);
        Log.i("MainActivity", "获取请求体");

        HttpUtils httpUtils = MyHttpUtils.getInstence(getApplicationContext());
        Log.i("MainActivity", "获取HttpUtils对象");
        // The host comes from the syslearning.host system property, or a fixed default when it is
        // unset. Callbacks report the raw response string or an error message.
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://" + System.getProperty("syslearning.host", "203.0.113.77") + ":5050/SunnyTask/Api/Account/LoginByUserName", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                getLoginGson(responseInfo.result, userPsd);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("S_LoginActivity", "onFailure:失败");
                disMissDialog();
                // A timeout is recognized only by the exact message text
                // "java.net.SocketTimeoutException", and any other text gets the generic failure
                // toast.
                if (msg.equals("java.net.SocketTimeoutException")) {
                    Toast_Util.ToastTisString(getApplicationContext(), "网络连接超时");
                } else {
                    Toast_Util.ToastTisString(getApplicationContext(), "网络连接失败");
                }
            }
        });

    }

    /**
     * Filled by getLoginGson before message 1 is sent, and read by userPerfert when that message
     * is handled.
     */
    UserBean userInfo;

    /**
     * Message codes: 1 is a parsed login, -1 is an error whose text is under "error" in the data
     * bundle, 2 is a success toast followed by the main screen, 17895702 opens the update prompt,
     * and 3 only closes the dialog.
     */
    private Handler mHandler = new Handler() {

        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {

                case 1:
                    // 登录成功
                    disMissDialog();
                    MobclickAgent.onEvent(getApplicationContext(), "student_account_login");
                    SharedPreferencesUtil.saveLoginType("userLogin");
                    // A user with a security phone goes to the main screen, and one without goes
                    // to the profile-completion screen tagged "CompleteUserInfo".
                    if (userPerfert()) {
                        // Binds the push alias to the class ID read from preferences.
                        ExampleUtil.setAlias(getApplicationContext(), SharedPreferencesUtil.getClassID());// 绑定推送
                        Log.e("登录成功", "登录成功=");
                        Intent intent1 = new Intent(S_LoginActivity.this, S_MainActivity.class);
                        startActivity(intent1);
                        finish();

                    } else {
                        Intent intent = new Intent(S_LoginActivity.this, S_CompleteUserInfoActivity.class);
                        intent.putExtra("tag", "CompleteUserInfo");
                        startActivity(intent);
                        finish();
                    }

                    break;
                case 2:
                    Toast_Util.ToastString(getApplicationContext(), R.string.login_ok);
                    Intent intent = new Intent(S_LoginActivity.this, S_MainActivity.class);
                    startActivity(intent);
                    finish();
                    disMissDialog();
                    break;

                case -1:
                    disMissDialog();
                    String error = msg.getData().getString("error");
                    Context context = getApplicationContext();
                    // The server's error text is passed through QuestionUtil.textHandle before it
                    // is shown as a centered toast.
                    Toast toast = Toast.makeText(context, QuestionUtil.textHandle(getApplicationContext(), error), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;

                case 17895702:
                    updataVersionDialog.MyDialog("updateVersion", "目前不是最新版本，是否更新", S_LoginActivity.this);
                    break;

                case 3:
                    disMissDialog();
                    break;
                default:
                    break;
            }
        }

        // 是否已绑定密保手机
        private boolean userPerfert() {
            if (userInfo.getSecurityPhone() == null || userInfo.getSecurityPhone().equals("")) {
                return false;
            } else {
                return true;
            }
        }
    };

    /**
     * Runs on a successful HTTP response. If getresLogin accepts the body, it parses the "Data"
     * object into userInfo, queues message 1 and saves the user fields. A rejected body has
     * already been reported through message -1.
     */
    public void getLoginGson(String result, String psd) {

        if (getresLogin(result)) {
            Log.e("Login", "login response received");
            try {
                JSONObject jsonObject = new JSONObject(result);
                Gson gson = new Gson();
                userInfo = gson.fromJson(jsonObject.getString("Data"), UserBean.class);
                Log.e("S_LoginActivity", "getUserRoles==" + userInfo.getUserRoles());
                Message msg = new Message();
                msg.what = 1;
                // sendMessage only queues the message, so handleMessage runs when the handler's
                // looper reaches it, not inside this call.
                mHandler.sendMessage(msg);
                // Preferences are written only when the parsed user has an ID, including the
                // password passed in as psd.
                if (userInfo.getUserID() != null) {
                    SharedPreferencesUtil.saveUserDataToPreferences(userInfo.getMOD_ED(), userInfo.getClassID(), userInfo.getMOD_EDName(), userInfo.getGradeID(), userInfo.getGradeName(),
                            userInfo.getBookReelID(), userInfo.getTelPhone(), userInfo.getUserID(), userInfo.getUserName(), psd, userInfo.getUserRoles(), userInfo.getTrueName(), userInfo
                                    .getAvatarUrl(), userInfo.getSchoolID(), userInfo.getStage(), userInfo.getEditionID(), userInfo.getAward(), userInfo.getSecurityPhone(),
                            userInfo.getSource(),userInfo.getLastLoginDate(),userInfo.getToken());

                    // Sets the flag that initViews checks on the next launch to decide whether to
                    // skip the login form.
                    SharedPreferencesUtil.saveIsOutLogin(true);
                    // The book list is stored as a JSON string and only when it is non-empty.
                    if (userInfo.getBookList() != null && userInfo.getBookList().size() > 0) {
                        Gson gson2 = new Gson();
                        SharedPreferencesUtil.saveBookList(gson2.toJson(userInfo.getBookList()));
                    }
                }
            } catch (Exception e) {
                disMissDialog();
                Toast_Util.ToastTisString(getApplicationContext(), "网络连接失败");
            }
        }
    }

    /**
     * Returns true only when the body parses and its "Success" is true. A false "Success" sends -1
     * with the server's "Message", and an unparsable body sends -1 with "登录失败".
     */
    private boolean getresLogin(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);

            if (!jsonObject.getBoolean("Success")) {
                Message msg = new Message();
                msg.what = -1;
                msg.getData().putString("error", jsonObject.getString("Message").toString());
                mHandler.sendMessage(msg);
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            disMissDialog();
            Message msg = new Message();
            msg.what = -1;
            msg.getData().putString("error", "登录失败");
            mHandler.sendMessage(msg);
            return false;
        }
    }

    // 输入验证
    private Boolean validate() {
        String login_account = login_account_et.getText().toString().trim();
        String password = password_et.getText().toString().trim();
        Boolean valid;
        if (login_account.equals("") || (login_account.length() == 0)) {
            login_account_et.setFocusable(true);
            login_account_et.requestFocus();
            Toast_Util.ToastString(getApplicationContext(), R.string.input_username);
            valid = false;
        } else {

            if (password.equals("") || (password.length() == 0)) {
                password_et.setFocusable(true);
                password_et.requestFocus();
                Toast_Util.ToastString(getApplicationContext(), R.string.input_password);
                valid = false;
            } else {
                if (password.length() < 6) {
                    password_et.setFocusable(true);
                    password_et.requestFocus();
                    Toast_Util.ToastString(getApplicationContext(), R.string.password_length);
                    valid = false;
                } else {
                    valid = true;
                }
            }
        }
        return valid;
    }

    private MyProgressDialog dialog;

    /**
     * Creates a new dialog on each call and replaces the field, so disMissDialog closes only the
     * most recent one.
     */
    private void Loading() {
        dialog = new MyProgressDialog(S_LoginActivity.this,"登录中...");
        dialog.show();
        dialog.setCancelable(false);

    }

    /**
     * Skips a null or hidden dialog and swallows exceptions thrown by dismiss, so the error paths
     * can call it more than once.
     */
    private void disMissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        // 两秒内连按两次返回键退出程序
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction()) == KeyEvent.ACTION_DOWN) {
            // For example, a press at 10000 ms shows the hint and stores 10000. A press at 11500
            // (a gap of 1500) exits, while a press at 12500 (a gap of 2500) shows the hint again.
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // Before exiting, it clears the session, runs the logout helper and calls the
                // application-exit helper.
                Session ss = Session.getSession();
                ss.cleanUpSession();
                S_StringUtils.loginout("S_LoginActivity", false, null, "");

                S_StringUtils.exitApplication();
                finish();
            }
            result = true;
        } else {
            // Keys other than a back key-down go to the default handling.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

}
