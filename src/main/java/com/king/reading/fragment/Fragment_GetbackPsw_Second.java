/*
 * Second step of password recovery: the user types a new password twice and the host activity
 * receives it through ResetPswEvent. The fragment acts as its own input filter, click listener and
 * focus listener for the two fields. Each text watcher re-checks its field with
 * Utils.checkFormatting rule 2 and enables the OK button only when both fields pass. Whether the
 * two entries match is checked only on click.
 */
package com.king.reading.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.king.reading.util.Utils;
import com.king.syslearning.R;

public class Fragment_GetbackPsw_Second extends Fragment implements
		View.OnClickListener, InputFilter, View.OnFocusChangeListener {

	private EditText et_psw;// 输入密码
	private EditText et_confirmPsw;// 确认输入密码
	private Button btn_ok;// 完成设置
	private boolean isFormatRight_psw=false;
	private boolean isFormatRight_confirmPsw=false;

	/**
	 * Set in onAttach; stays null if the host does not implement ResetPswEvent, and the resulting
	 * exception on click is caught and printed.
	 */
	private ResetPswEvent resetPswEvent;// 接口

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			resetPswEvent = (ResetPswEvent) activity;
		} catch (Exception e) {
			System.out.println("activity:" + activity.getApplicationInfo().name
					+ "没有实现接口");
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View views = inflater.inflate(R.layout.fragment_getbackpsw_second,
				container, false);
		et_psw = (EditText) views.findViewById(R.id.et_psw);
		et_confirmPsw = (EditText) views.findViewById(R.id.et_confirmPsw);
		btn_ok = (Button) views.findViewById(R.id.btn_ok);
		// The same filter instance serves both fields, so both get the same space, newline and
		// length limits.
		et_psw.setFilters(new InputFilter[] { this });
		et_confirmPsw.setFilters(new InputFilter[] { this });
		et_psw.addTextChangedListener(pswWacher);
		et_confirmPsw.addTextChangedListener(confirmPswWacher);
		btn_ok.setOnClickListener(this);
		et_psw.setOnFocusChangeListener(this);
		et_confirmPsw.setOnFocusChangeListener(this);
		return views;
	}

	/**
	 * 定义接口并被宿主（Activity）实现，并进行回调
	 * 
	 */
	public interface ResetPswEvent {
		void resetPsw(String psw) throws Exception;
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {

			case R.id.btn_ok:
				// Only equal entries are passed on; any exception thrown by the host's resetPsw is
				// caught and printed below.
				if (et_psw.getText().toString()
						.equals(et_confirmPsw.getText().toString())) {

					resetPswEvent.resetPsw(et_psw.getText().toString());
					
				} else {
					Toast.makeText(getActivity(), R.string.str_psw_diff,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// On leaving a field, a hint is shown if that field's last format check failed, including
		// a field left empty.
		if (hasFocus == false) {
			switch (v.getId()) {
			case R.id.et_psw:
				if(!isFormatRight_psw){
					Toast.makeText(getActivity(), "请设置6-18位至少一个数字与字母的组合密码", Toast.LENGTH_SHORT)
					.show();
				}
				
				
				break;
			case R.id.et_confirmPsw:
				if(!isFormatRight_confirmPsw){
					Toast.makeText(getActivity(), "请设置6-18位至少一个数字与字母的组合密码", Toast.LENGTH_SHORT)
					.show();
				}
				break;

			}
		}
	}

	/**
	 * 过滤空格与换行，并限制输入长度
	 */
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		// Rejects an insertion that is exactly one space or one newline, and any edit whose
		// replaced range ends past index 17. Example: typing at the end of 17 characters has dend
		// 17 and is accepted, giving 18; with 18 characters dend is 18 and the input is dropped.
		if (source.toString().equals(" ") || source.toString().contentEquals("\n")
				|| dend > 17) {
			return "";
		}
		// Returning null keeps the source text as typed.
		return null;
	}
	TextWatcher pswWacher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Both watchers share the enable rule, so whichever field changes last decides the
			// button state from both flags.
			isFormatRight_psw=Utils.checkFormatting(s.toString(), 2);
			if(isFormatRight_psw&&isFormatRight_confirmPsw){
				btn_ok.setEnabled(true);
			}else{
				btn_ok.setEnabled(false);
			}
		}
	};
	TextWatcher confirmPswWacher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			isFormatRight_confirmPsw=Utils.checkFormatting(s.toString(), 2);
			if(isFormatRight_psw&&isFormatRight_confirmPsw){
				btn_ok.setEnabled(true);
			}else{
				btn_ok.setEnabled(false);
			}
		}
	};
}
