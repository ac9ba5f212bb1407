/*
 * Dialog for changing the account password. Each of the three space-filtered fields gets a format
 * check on every edit, and the OK button is enabled while all three checks pass. Pressing OK
 * compares the new and confirm fields and, when they match, posts the user id with the old and new
 * passwords to the account URL through HttpPostThread, passing along the caller's Handler. Leaving
 * a field whose check failed shows a toast. The Handler comes only from the constructor, so a
 * framework re-creation, which uses the no-argument constructor, closes the dialog at once.
 */
package com.king.reading.widget;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.king.reading.util.Configure;
import com.king.reading.util.HttpPostThread;
import com.king.reading.util.Utils;
import com.king.syslearning.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class DialogFragment_ModifyPsw extends DialogFragment implements View.OnFocusChangeListener, View.OnClickListener, InputFilter {

    private EditText et_oldPsw;
    private EditText et_newPsw;
    private EditText et_confirm_newPsw;
    /**
     * Result of the last Utils.checkFormatting call for each field. They start false and change
     * only in the watchers' afterTextChanged, so a field that was never edited counts as not
     * matching the format.
     */
    private boolean isFormatRight_oldpsw = false;
    private boolean isFormatRight_newpsw = false;
    private boolean isFormatRight_newConfirmPsw = false;
    private Button btn_cancel;
    private Button btn_ok;
    /**
     * Handed to HttpPostThread with each request. It is null when the fragment was built by the
     * no-argument constructor, which onActivityCreated handles.
     */
    private Handler handler_ModifyPsw;

    public DialogFragment_ModifyPsw() {
    }

    public DialogFragment_ModifyPsw(Handler handler_ModifyPsw) {
        this.handler_ModifyPsw = handler_ModifyPsw;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Re-created by the system without the caller's Handler, so no reply could be received.
        if (handler_ModifyPsw == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog gets its content view, so it
        // comes before the layout is inflated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_modifypsw, container);

        et_oldPsw = (EditText) view.findViewById(R.id.et_modifyPsw_old);
        et_newPsw = (EditText) view.findViewById(R.id.et_modifyPsw_new);
        et_confirm_newPsw = (EditText) view.findViewById(R.id.et_modifyPsw_confirmNew);
        btn_cancel = (Button) view.findViewById(R.id.btn_modifyPsw_cancel);
        btn_ok = (Button) view.findViewById(R.id.btn_modifyPsw_ok);

        //使用字符过滤器，过滤掉空格
        et_oldPsw.setFilters(new InputFilter[]{this});
        et_newPsw.setFilters(new InputFilter[]{this});
        et_confirm_newPsw.setFilters(new InputFilter[]{this});

        //添加EditText文本改变监听了
        et_oldPsw.addTextChangedListener(oldpswWatcher);
        et_newPsw.addTextChangedListener(newpswWatcher);
        et_confirm_newPsw.addTextChangedListener(confirmpswWatcher);

        // One listener serves all three fields, and onFocusChange tells them apart by view id.
        et_oldPsw.setOnFocusChangeListener(this);
        et_newPsw.setOnFocusChangeListener(this);
        et_confirm_newPsw.setOnFocusChangeListener(this);

        btn_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        return view;
    }

    @Override
    public void dismiss() {
        // Hides the keyboard for each field after closing. The field references are set in
        // onCreateView, which runs before onActivityCreated can call this.
        super.dismiss();
        //关闭软键盘
        InputMethodManager imm = (InputMethodManager) (getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_confirm_newPsw.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        imm.hideSoftInputFromWindow(et_newPsw.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        imm.hideSoftInputFromWindow(et_oldPsw.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_modifyPsw_cancel:
                this.dismiss();
                break;
            case R.id.btn_modifyPsw_ok:
                // The watchers check each field on its own, so whether the new and confirm fields
                // match is tested only here.
                try {
                    if (et_newPsw.getText().toString().equals(et_confirm_newPsw.getText().toString())) {
                        //两次新密码一致，可以提交给服务器
                        String function = "AppModifyPassWord";
                        JSONObject data = new JSONObject();
                        // The user id is read from shared preferences under "userid". The old
                        // password goes under the key OldPasswrod and the new one under PassWord,
                        // exactly as written.
                        data.put("UserID", Utils.sharePreGet(getActivity(), "userid"));
                        data.put("MachineCode", "1234455");
                        data.put("OldPasswrod", et_oldPsw.getText().toString());
                        data.put("PassWord", et_newPsw.getText().toString());
                        // The request runs on its own thread, and the dialog stays open after
                        // sending.
                        new HttpPostThread(getActivity(), Configure.urlAccount, function, data, handler_ModifyPsw, true).start();
                    } else {
                        Toast.makeText(getActivity(), "两次输入的新密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Called from all three watchers after each edit, so the button's enabled state and background
     * follow the latest three flags. The Editable argument is not read.
     */
    private void setBtnState(Editable s) {
        if (isFormatRight_oldpsw && isFormatRight_newpsw && isFormatRight_newConfirmPsw) {
            //全部格式正确，按钮设为可用状态
            btn_ok.setEnabled(true);
            btn_ok.setBackgroundResource(R.drawable.bg_btn_green_circle);

        } else {
            //有格式不正确的输入，按钮设为不可用状态
            btn_ok.setEnabled(false);
            btn_ok.setBackgroundResource(R.drawable.bg_btn_darkgrey_circle);

        }
    }


    //检查各密码输入框的格式，并更新按钮状态
    TextWatcher oldpswWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The old password is checked with format flag 4, while both new-password fields use
            // flag 2.
            isFormatRight_oldpsw = Utils.checkFormatting(s.toString(), 4);
            setBtnState(s);
        }
    };
    TextWatcher newpswWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            isFormatRight_newpsw = Utils.checkFormatting(s.toString(), 2);
            setBtnState(s);
        }
    };
    TextWatcher confirmpswWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Uses the same flag as the new password, so both fields must pass the same check
            // before OK turns on.
            isFormatRight_newConfirmPsw = Utils.checkFormatting(s.toString(), 2);
            setBtnState(s);
        }
    };

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        //当没有焦点并且仍可见的时候，调用
        if (!hasFocus && this.isResumed()) {
            switch (v.getId()) {
                case R.id.et_modifyPsw_old:
                    if (!isFormatRight_oldpsw) {
                        Toast.makeText(getActivity(), "密码格式不正确", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.et_modifyPsw_new:
                    if (!isFormatRight_newpsw) {
                        Toast.makeText(getActivity(), "请设置6-18位至少一个数字与字母的组合密码", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.et_modifyPsw_confirmNew:
                    if (!isFormatRight_newConfirmPsw) {
                        Toast.makeText(getActivity(), "请设置6-18位至少一个数字与字母的组合密码", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Rejects a lone newline and any edit whose replaced range ends past index 17. For
        // example, appending to a 17-character text has dend 17 and passes, while appending to an
        // 18-character text has dend 18 and is dropped.
        if (source.toString().contentEquals("\n") || (dend > 17))

            return "";

        String text = source.subSequence(start, end).toString();
        // Returning null keeps the inserted text unchanged; otherwise the inserted text without
        // its spaces is used, so "a b" becomes "ab".
        return text.contains(" ") ? text.replace(" ", "") : null;
    }


}
