/*
 * Runs the account-name step of password recovery. The user types an account name, which is looked
 * up on the server. If the phone bound to that account equals the phone number received in the
 * "phone" Intent extra, the screen opens S_ForgetPsdForResetPsd with the name, ID, phone and an
 * origin tag. analysis stores the parsed user in userInfo before it sends RESET_SUCCESS, and the
 * handler then reads that field to fill the Intent. A text watcher on the input switches the
 * commit button's background between blue and gray.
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

import com.google.gson.Gson;
import com.king.syslearning.R;
import com.zalrino.sunnytask.bean.UserBean;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.MyProgressDialog;
import com.zalrino.sunnytask.utils.NetWorkHelper;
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
 *找回密码界面--
 */
public class S_ForgetPsdByUserActivity extends BaseActivity {

    private MyProgressDialog dialog;
    private Handler handler;
    private static final int RESET_SUCCESS = 1;
    private static final int RESET_FAIL = 2;
    /**
     * analysis fills this from the response's Data object, and the RESET_SUCCESS branch reads it
     * to build the next Intent.
     */
    private UserBean userInfo ;
    /**
     * onTextChanged stores the latest text here, and afterTextChanged reads it to choose the
     * button color.
     */
    private CharSequence newPsdTemString;
    /**
     * Holds the trimmed account name from psd_new_tv, which is sent as UserName.
     */
    private String psdNewTx;
    @ViewInject(R.id.psd_new)
    EditText psd_new_tv;
    @ViewInject(R.id.commit_reset)
    Button commitReset;
    private String phoneString;

    @Override
    protected void initVariables() {
        initHandler();
        // This phone number is compared with the account's bound phone and is passed on to
        // whichever screen opens next.
        phoneString = getIntent().getStringExtra("phone");
    }

    private void initHandler() {
        handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case RESET_SUCCESS:
                        disMissDialog();
                        Intent intent = new Intent(S_ForgetPsdByUserActivity.this, S_ForgetPsdForResetPsd.class);
                        // The tag tells the reset screen which activity started it.
                        intent.putExtra("tag", "S_ForgetPsdByUserActivity");
                        intent.putExtra("userName",userInfo.getUserName());
                        intent.putExtra("userId",userInfo.getUserID());
                        intent.putExtra("phone",phoneString);
                        startActivity(intent);
                        finish();
                        break;
                    case RESET_FAIL:
                        disMissDialog();
                        Toast_Util.ToastTisString(getApplicationContext(),"您输入的账号有误，请重新输入！");
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.s_activity_findpsdbyuser);
        // inject fills the @ViewInject fields and binds the @OnClick methods, so it must run
        // before psd_new_tv is used on the next lines.
        ViewUtils.inject(this);
        TextView title = (TextView) findViewById(R.id.title_tv);
        title.setText("账号找回密码");
        psd_new_tv.addTextChangedListener(newPsdTextWatcher);
    }

    @Override
    protected void loadData() {

    }
    @OnClick(R.id.back)
    private void back(View v) {
        // Back returns to the phone verification screen explicitly and closes this one.
        Intent intent = new Intent(getApplicationContext(), S_PwdForgetVerifyTelActivity.class);
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.find_by_true_name)
    private void findByTrueName(View v){
          // Switches to recovery by real name and carries the phone number along.
          Intent intent = new Intent(this,S_FindPsdByTrueNameActivity.class);
          intent.putExtra("phone",phoneString);
          startActivity(intent);
          finish();

    }

    //通过用户名找回密码
    @OnClick(R.id.commit_reset)
    private void commit(View v) {
        if (!NetWorkHelper.IsHaveInternet(getApplicationContext())) {
            Toast_Util.ToastTisString(getApplicationContext(),"请连接网络");
        }else {
            psdNewTx = psd_new_tv.getText().toString().trim();
            // When the trimmed input is empty, nothing is sent and no message is shown.
            if (psdNewTx.length() > 0) {
                Loading("");
                HttpUtils httpUtils = MyHttpUtils.getInstence(getApplicationContext());
                RequestParams params = new RequestParams();
                //根据用户输入的账号判断
                params.addBodyParameter("UserName", psdNewTx);
                httpUtils.send(HttpRequest.HttpMethod.POST, "http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":5050/SunnyTask/Api/Account/GetUserByUserName", params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("TAG", "onSuccess:获取修改结果： " + responseInfo.result);
                        try {
                            // Malformed JSON, or a missing Success or Data key, raises a
                            // JSONException, which is reported as RESET_FAIL.
                            analysis(responseInfo.result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Message msg = Message.obtain();
                            msg.what = RESET_FAIL;
                            handler.sendMessage(msg);
                        }
                    }
                    private void analysis(String result) throws JSONException {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getBoolean("Success")) {
                            Gson gson = new Gson();
                            // Gson turns the Data object into a UserBean.
                            userInfo = gson.fromJson(jsonObject.get("Data").toString(),UserBean.class);
                            //判断输入的手机号是否和该用户名绑定的手机号是否一致
                            if(phoneString.equals(userInfo.getPhone())){
                                Message msg = Message.obtain();
                                msg.obj = userInfo;
                                msg.what = RESET_SUCCESS;
                                handler.sendMessage(msg);
                            }else if (userInfo.getPhone() == null){  //如果该用户没有绑定手机，
                                // In this branch the dialog is closed and the toast shown directly
                                // in the callback, and the screen stays open.
                                disMissDialog();
                                Toast_Util.ToastString(getApplicationContext(),"您的账号未绑定手机,请联系客服400-555-0100!");
                            }else{
                                Message msg = Message.obtain();
                                msg.what = RESET_FAIL;
                                handler.sendMessage(msg);
                            }
                        } else  {
                            // When Success is false, for example because no account matched, the
                            // result is reported as RESET_FAIL.
                            Message msg = Message.obtain();
                            msg.what = RESET_FAIL;
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String errorMsg) {
                        Log.e("TAG", "onFailure: 修改失败失败");
                        // A timeout gets its own message, and every other failure shows a generic
                        // connection-failure toast.
                        if (errorMsg.equals("java.net.SocketTimeoutException")) {
                            disMissDialog();
                            Toast_Util.ToastTisString(getApplicationContext(),"网络连接超时");
                        } else {
                            disMissDialog();
                            Toast_Util.ToastTisString(getApplicationContext(),"网络连接失败");
                        }
                    }
                });
            }
        }
    }
    private void Loading(String string) {
        dialog = new MyProgressDialog(this, string);
        dialog.show();
        // The dialog cannot be cancelled, so it stays up until a result branch closes it.
        dialog.setCancelable(false);
    }
    private void disMissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    /**
     * The watcher only changes the button's look; commit still applies its own non-empty check
     * after trimming.
     */
    TextWatcher newPsdTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            newPsdTemString = s;
        }
        @Override
        public void afterTextChanged(Editable s) {
            // The untrimmed text is checked here, so typing only spaces turns the button blue even
            // though commit will ignore that input.
            if (newPsdTemString != null && newPsdTemString.length() > 0) {
                commitReset.setBackgroundResource(R.drawable.btn_blue);
            } else {
                commitReset.setBackgroundResource(R.drawable.btn_gray);
            }
        }
    };
}
