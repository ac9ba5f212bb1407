/*
 * Login form that enables its button only when both fields pass format checks, posts the
 * credentials as JSON on a background HttpPostThread and handles the reply in a Handler. A what of
 * 0 means success: the reply is parsed, credentials and ids are saved to preferences, and the user
 * is sent to profile completion, the edition list or MainActivity2, depending on which profile
 * fields and course choices exist. Any other what shows the server text as a toast. School, grade
 * and phone are saved only for a complete profile, and LaunchActivity and GuideActivity check
 * those keys before skipping this screen.
 */
package com.king.reading.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.king.reading.util.Configure;
import com.king.reading.util.HttpPostThread;
import com.king.reading.util.Utils;
import com.king.syslearning.R;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, InputFilter {
    private EditText et_username, et_psw;
    private Button btn_login;
    private TextView tv_getBack_psw, tv_register;
    /**
     * Both flags start false, so the login button stays disabled until each watcher has seen valid
     * text.
     */
    private boolean isFormatRight_username = false, isFormatRight_psw = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.createNomedia(Configure.folder_Root);
        setContentView(R.layout.activity_login);
        initViews();
        // An errorMsg extra lets the calling screen pass in a message, which is shown once as a
        // toast.
        if (getIntent().getStringExtra("errorMsg") != null) {
            Toast.makeText(getApplicationContext(), getIntent().getStringExtra("errorMsg"), Toast.LENGTH_SHORT).show();
        }
    }

    private void initViews() {
        et_username = (EditText) findViewById(R.id.et_username);
        et_psw = (EditText) findViewById(R.id.et_psw);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_getBack_psw = (TextView) findViewById(R.id.tv_getBack_psw);
        tv_register = (TextView) findViewById(R.id.tv_register);


        // The watchers are attached before the prefill below, so restored text runs through them
        // and can enable the button straight away.
        et_username.addTextChangedListener(watcher_username);
        et_psw.addTextChangedListener(watcher_psw);
        // The filter is the activity itself and is applied only to the password field.
        et_psw.setFilters(new InputFilter[]{LoginActivity.this});
        et_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation runs when focus is lost: empty text shows null_username, and
                // non-empty text that fails the format check shows wrong_username.
                if (!hasFocus) {
                    if (et_username.getText().length() > 0) {
                        if (!isFormatRight_username) {
                            Toast.makeText(getApplicationContext(), R.string.wrong_username, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.null_username, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        btn_login.setOnClickListener(this);
        tv_getBack_psw.setOnClickListener(this);
        tv_register.setOnClickListener(this);

        // Without a username extra, the saved username and password are restored. With one, only
        // the username is filled and the password stays blank.
        if (getIntent().getStringExtra("username") == null) {
            String username = Utils.sharePreGet(getApplicationContext(), "username");
            String psw = Utils.sharePreGet(getApplicationContext(), "psw");
            if (username != null) {
                et_username.setText(username);
            }
            if (psw != null) {
                et_psw.setText(psw);
            }
        } else {
            et_username.setText(getIntent().getStringExtra("username"));
        }
    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {

                try {
                    // Adding the empty string turns a null obj into the text "null". That text is
                    // not a JSON object, so parsing fails and the catch shows the generic failure
                    // toast.
                    JSONObject responseData = new JSONObject("" + msg.obj);
                    Log.i("LoginActivity--handler", responseData.toString());
                    // getString throws when a key is absent. A reply missing any of these four
                    // fields therefore ends in the catch before anything is saved, while a missing
                    // UseInfo fails only after the credentials and ids are stored.
                    String usernum = responseData.getString("UserNum"), userid = responseData.getString("UserID");
                    String UserSchool = responseData.getString("UserSchool");
                    String UserGrade = responseData.getString("UserGrade");
                    String UserPhone = responseData.getString("UserPhone");
                    Utils.sharePreSave(getApplicationContext(), "username", et_username.getText().toString());
                    Utils.sharePreSave(getApplicationContext(), "psw", et_psw.getText().toString());
                    Utils.sharePreSave(getApplicationContext(), "usernum", usernum);
                    Utils.sharePreSave(getApplicationContext(), "userid", userid);
                    Utils.sharePreSave(getApplicationContext(), "UseInfo", responseData.getString("UseInfo"));
                    String CourseName = Utils.sharePreGet(getApplicationContext(), "CourseName");
                    String EditionName = Utils.sharePreGet(getApplicationContext(), "EditionName");
                    Intent intent = new Intent();
                    // The literal text "null" and the empty string count as missing, as does Java
                    // null. A missing phone is checked first and sends type_code 1; if the phone
                    // is present but grade or school is missing, type_code 0 is sent.
                    if (UserPhone == null || UserPhone.equals("null")||UserPhone.equals("")) {
                        intent.setClass(LoginActivity.this, CompletePersonalInfoActivity.class);
                        intent.putExtra("type_code", 1);
                    } else {
                        if (UserGrade == null || UserGrade.equals("null")||UserGrade.equals("") || UserSchool == null || UserSchool.equals("null")||UserSchool.equals("")) {
                            intent.setClass(LoginActivity.this, CompletePersonalInfoActivity.class);
                            intent.putExtra("type_code", 0);
                        } else {
                            // A saved CourseName or EditionName opens MainActivity2; only the
                            // EditionName-only case passes isFromMyself false. With neither saved,
                            // the edition list opens.
                            if (CourseName != null) {
                                intent.setClass(LoginActivity.this, MainActivity2.class);
                            } else if (EditionName != null) {
                                intent.setClass(LoginActivity.this, MainActivity2.class);
                                intent.putExtra("isFromMyself", false);
                            } else {
                                intent.setClass(LoginActivity.this, Edition_ListActivity.class);
                            }
                            // These three keys are saved only on this branch; the
                            // profile-completion branches leave them unset here.
                            Utils.sharePreSave(getApplicationContext(), "userschool", UserSchool);
                            Utils.sharePreSave(getApplicationContext(), "userclass", UserGrade);
                            Utils.sharePreSave(getApplicationContext(), "userphone", UserPhone);
                        }
                    }
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "登录失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            } else {
                // A failure reply whose text contains the not-registered marker gets a
                // register-first prompt; any other reply text is shown as it is.
                if (msg.obj.toString().contains("不存在")) {
                    Toast.makeText(getApplicationContext(), "您的手机号码未注册，请先注册", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }


    });

    @Override
    public void onClick(View v) {
        // JSONObject.put declares a checked exception, and this catch absorbs it along with any
        // other failure in the switch.
        try {
            switch (v.getId()) {
                case R.id.btn_login:
                    String function = "AppLogin";
                    JSONObject data = new JSONObject();
                    data.put("UserName", et_username.getText().toString());
                    data.put("PassWord", et_psw.getText().toString());
                    data.put("MachineCode", "1234455");
                    data.put("MachineModel", "Android");
                    // The request runs on its own thread and reports back through handler, so the
                    // reply is processed in handleMessage above.
                    new HttpPostThread(LoginActivity.this, Configure.urlAccount, function, data, handler, true).start();
                    break;
                case R.id.tv_getBack_psw:
                    Intent intent = new Intent(getApplicationContext(), GetbackPswActivity.class);
                    // The username is passed on only when it passes mode 0, one of the three modes
                    // the username watcher accepts. Otherwise the recovery screen opens without
                    // it.
                    if (Utils.checkFormatting(et_username.getText().toString(), 0)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("username", et_username.getText().toString());
                        intent.putExtras(bundle);
                    }
                    startActivity(intent);
                    break;
                case R.id.tv_register:
                    Intent intent2 = new Intent(getApplicationContext(), RegisterActivity.class);
                    startActivity(intent2);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    TextWatcher watcher_username = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The username is accepted when any of modes 0, 5 or 6 matches; the button needs both
            // this flag and the password flag.
            isFormatRight_username = Utils.checkFormatting(s.toString(), 0) || Utils.checkFormatting(s.toString(), 5) || Utils.checkFormatting(s.toString(), 6);
            btn_login.setEnabled(isFormatRight_psw && isFormatRight_username);
        }
    };
    TextWatcher watcher_psw = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The trimmed length must be 6 to 18: "abc12" (5) fails, "abc123" (6) passes, and 19
            // characters fail.
            isFormatRight_psw = s.toString().trim().length() > 5 && s.toString().trim().length() < 19;
            btn_login.setEnabled(isFormatRight_psw && isFormatRight_username);
        }
    };

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        // Returning null keeps the typed text, and returning an empty string drops it. A lone
        // space or newline is rejected, and so is any edit whose replaced range ends past index
        // 17. Typing at the end of a 17-character password is allowed (dend 17), giving 18
        // characters, but the next character (dend 18) is dropped. Only the whole source is
        // compared, so pasted text with spaces inside is kept.
        return (!source.toString().equals(" ") && !source.toString().contentEquals("\n") && dend <= 17) ? null : "";
    }
}
