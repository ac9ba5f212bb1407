/*
 * Lets a user who forgot their password set a new one. It reads the user name, user id, origin tag
 * and phone from the launching Intent, checks the two password fields, and POSTs UserID and the
 * new password to a ResetPassword endpoint. The xUtils callback parses the JSON reply and posts
 * RESET_SUCCESS or RESET_FAIL to a Handler built in initVariables. That Handler updates the UI,
 * saves the password and opens login on success. Two TextWatchers share the latest text of both
 * fields to switch the submit button between blue and gray, and the back button returns to the
 * screen the tag names.
 */
package com.zalrino.sunnytask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码时忘记密码 用户名/真实姓名重置密码
 */
public class S_ForgetPsdForResetPsd extends BaseActivity {

    /**
     * These views are filled by ViewUtils.inject in initViews and are null before that call.
     */
    @ViewInject(R.id.user_name) TextView userName;              //用户名
    @ViewInject(R.id.psd_new) EditText psd_new_tv;              //新密码
    @ViewInject(R.id.psd_new_sure) EditText psd_new_sure_tv;    //重复新密码
    @ViewInject(R.id.commit_reset) Button commitReset;          //确认修改按钮

    private MyProgressDialog dialog;
    /**
     * psdNewTx is kept as a field because the handler saves it after a successful reset, long
     * after commit returns.
     */
    private String userNameString,userID,psdNewTx,psdNewSuerTx;
    private Handler handler;
    /**
     * Message codes posted by analysisJson or the parse-error path and switched on in initHandler.
     */
    private static final int RESET_SUCCESS = 1;     //重置密码成功
    private static final int RESET_FAIL = 2;        //重置密码失败
    private String tag,phoneString;
    /**
     * Latest text reported by each watcher; both must be non-null and non-empty for the button to
     * turn blue.
     */
    private CharSequence newPsdTemString, reNewPsdTemString;

    @Override
    protected void initVariables() {
        // Any of these extras may be null: tag picks the back target, userID is sent as UserID,
        // and phone is forwarded when going back.
        userNameString = getIntent().getStringExtra("userName");
        tag = getIntent().getStringExtra("tag");
        initHandler();
        // Preferences must be initialised before commit and the success handler read or save
        // through SharedPreferencesUtil.
        SharedPreferencesUtil.initPreferences(getApplicationContext());
        userID = getIntent().getStringExtra("userId");
        phoneString = getIntent().getStringExtra("phone");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.s_activity_forgetpsd_setpsd);
        // Injection must run before the field views are used below, or they would still be null.
        ViewUtils.inject(this);
        ((TextView) findViewById(R.id.title_tv)).setText("重置密码");
        // When the extra is missing, the label keeps its layout text.
        if (userNameString != null) {
            userName.setText("您的用户名是：" + userNameString.toString());
        }

        psd_new_tv.addTextChangedListener(newPsdTextWatcher);
        psd_new_sure_tv.addTextChangedListener(reNewPsdTextWatcher);
    }

    @Override
    protected void loadData() {

    }

    /**
     * 返回
     *
     * @param view
     */
    @OnClick(R.id.back)
    private void back(View view) {
        // A null or unrecognised tag starts nothing and just finishes; the phone is forwarded only
        // to the user-name and true-name screens.
        if (tag!=null&&tag.equals("VerifyTelphone")){
            Intent intent = new Intent(getApplicationContext(), S_PwdForgetVerifyTelActivity.class);
            startActivity(intent);
        }else if (tag != null && tag.equals("S_ForgetPsdByUserActivity")){
            Intent intent = new Intent(getApplicationContext(), S_ForgetPsdByUserActivity.class);
            intent.putExtra("phone",phoneString);
            startActivity(intent);
        }else if (tag != null && tag.equals("S_FindPsdByTrueNameActivity")){
            Intent intent = new Intent(getApplicationContext(), S_FindPsdByTrueNameActivity.class);
            intent.putExtra("phone",phoneString);
            startActivity(intent);
        }
        finish();
    }

    /**
     * 提交重置密码
     *
     * @param view
     */
    @OnClick(R.id.commit_reset)
    private void commit(View view) {
        // When offline, only a toast is shown and no request is made.
        if (!NetWorkHelper.IsHaveInternet(getApplicationContext())) {
            Toast_Util.ToastTisString(getApplicationContext(), "请连接网络");
        } else {

            // Both values are trimmed, so surrounding spaces don't count toward length; for
            // example "  abc123  " becomes "abc123", 6 characters.
            psdNewTx = psd_new_tv.getText().toString().trim();      //新密码
            psdNewSuerTx = psd_new_sure_tv.getText().toString().trim(); //确认新密码

            // validate shows its own toast when it fails, so nothing more is done here on false.
            if (validate(psdNewTx, psdNewSuerTx)) {
                SharedPreferencesUtil.getPassWord();
                SharedPreferencesUtil.getToken();
                // The dialog is non-cancelable and is closed only by the handler or onFailure.
                Loading("正在修改密码");
                HttpUtils httpUtils = MyHttpUtils.getInstence(getApplicationContext());
                RequestParams params = new RequestParams();
                params.addBodyParameter("UserID", userID);
                // After validate passes, the confirm value equals psdNewTx, so either one could be
                // sent.
                params.addBodyParameter("Password", psdNewSuerTx);
                // The host comes from a system property with a fixed fallback, on port 5050.
                httpUtils.send(HttpRequest.HttpMethod.POST, "http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":5050/SunnyTask/Api/Account/ResetPassword", params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("TAG", "onSuccess:获取修改结果： " + responseInfo.result);
                        try {
                            // A malformed reply, or one lacking a boolean Success, throws
                            // JSONException and is turned into RESET_FAIL, so the dialog is still
                            // dismissed.
                            analysisJson(responseInfo.result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(RESET_FAIL);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.e("TAG", "onFailure: 修改失败失败");
                        // The failure string is compared to pick a timeout toast over the generic
                        // one; both paths dismiss the dialog first.
                        if (s.equals("java.net.SocketTimeoutException")) {
                            disMissDialog();
                            Toast_Util.ToastTisString(getApplicationContext(), "网络连接超时");
                        } else {
                            disMissDialog();
                            Toast_Util.ToastTisString(getApplicationContext(), "网络连接失败");
                        }
                    }
                });

            }
        }


    }


    /**
     * 校验密码长度为6-16位且前后输入一致
     *
     * @param psdNewTx
     * @param psdNewSuerTx
     * @return
     */
    private boolean validate(String psdNewTx, String psdNewSuerTx) {
        boolean isValidate = false;
        // Each field must be 6 to 16 characters inclusive: 16 passes, 17 fails the < 17 test, and
        // 5 fails. Length is checked before equality, so a short pair gets the length toast rather
        // than the mismatch toast.
        if (psdNewTx.length() >= 6 && (psdNewTx.length()) < 17&& psdNewSuerTx.length() >= 6 && (psdNewSuerTx.length()) < 17) {
            if (!psdNewTx.equals(psdNewSuerTx)) {
                Toast_Util.ToastTisString(getApplicationContext(), "前后输入密码不一致！");
            } else {
                isValidate = true;
            }
        } else {
            Toast_Util.ToastTisString(getApplicationContext(), "请输入6~16位新密码！");
        }

        return isValidate;
    }

    /**
     * 解析提交修改后返回结果
     *
     * @param s
     * @throws JSONException
     */
    private void analysisJson(String s) throws JSONException {
        // The reply must be a JSON object; getBoolean throws if Success is missing or not boolean.
        JSONObject jsonObject = new JSONObject(s);

        Boolean isSuccess = jsonObject.getBoolean("Success");
        if (isSuccess) {
            handler.sendEmptyMessage(RESET_SUCCESS);
        } else {
            handler.sendEmptyMessage(RESET_FAIL);
        }

    }

    /**
     * 更新修改密码ui
     */
    private void initHandler() {
        // The Handler binds to the looper of the thread running initVariables, so handleMessage
        // can touch the UI. Returning false lets the Handler's own handleMessage run afterwards.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case RESET_SUCCESS:
                        Toast_Util.ToastTisString(getApplicationContext(), "重置密码成功");
                        // The new password is stored locally before login opens and this screen
                        // finishes.
                        SharedPreferencesUtil.savaPsd(psdNewTx);
                        disMissDialog();
                        Intent intent = new Intent(S_ForgetPsdForResetPsd.this, S_LoginActivity.class);
                        startActivity(intent);
                        finish();

                        break;
                    case RESET_FAIL:
                        disMissDialog();
                        Toast_Util.ToastTisString(getApplicationContext(), "重置密码失败");
                        break;

                }
                return false;
            }
        });
    }

    /**
     * 添加监听添加文本事件，重置密码按钮根据输入框值背景变化
     */
    TextWatcher newPsdTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the text is stored here; afterTextChanged combines it with the other field's
            // latest text.
            newPsdTemString = s;
        }

        // The button stays gray until both fields have been edited at least once, since the other
        // field's text stays null until then. For example, "a" and an empty second field gives
        // gray.
        @Override
        public void afterTextChanged(Editable s) {
            //添加当文本框中有输入值时重置密码按钮背景变为蓝色
            if (newPsdTemString != null && reNewPsdTemString!=null && newPsdTemString.length() > 0 && reNewPsdTemString.length()>0) {
                commitReset.setBackgroundResource(R.drawable.btn_blue);
            } else {
                //添加当用户删除输入值重置密码按钮背景变为灰色
                commitReset.setBackgroundResource(R.drawable.btn_gray);
            }
        }
    };
    /**
     * Mirror of the first watcher, for the confirm field, with the same blue/gray rule.
     */
    TextWatcher reNewPsdTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            reNewPsdTemString = s;

        }

        @Override
        public void afterTextChanged(Editable s) {

            //输入框中有输入值的时候。重置密码按钮背景变成蓝色
            if (newPsdTemString != null && reNewPsdTemString!=null && newPsdTemString.length() > 0 && reNewPsdTemString.length()>0) {
                commitReset.setBackgroundResource(R.drawable.btn_blue);
            }else {
                commitReset.setBackgroundResource(R.drawable.btn_gray);
            }
        }
    };

    /**
     * Each call creates a new dialog and replaces the field, so disMissDialog only reaches the
     * latest one.
     */
    private void Loading(String hint) {
        dialog = new MyProgressDialog(this, hint);
        dialog.show();
        dialog.setCancelable(false);
    }

    /**
     * The guard makes a second dismissal, or one with no dialog shown, do nothing.
     */
    private void disMissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
