/*
 * Shows a confirm dialog with no title. Its OK button calls the phone number held in a string
 * resource, and its cancel button just closes it.
 */
package com.king.reading.widget;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.king.syslearning.R;

/****************************************************
 * 模块 ：自定义弹出拨号提示框
 * 功能 ：进行弹出拨号框布局并进行拨号列表监听操作.
 *****************************************************/
public class DialogFragment_Dial extends DialogFragment implements OnClickListener {
	private Button btn_cancel;
	private Button btn_ok;

	/**
	 * A new instance is created for every show.
	 */
	public static DialogFragment_Dial getInstance() {
		return new DialogFragment_Dial();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.DialogFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Window features must be requested before the dialog's content is set, which the fragment
		// does after this method returns.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.fragment_dial_call, container);
		btn_cancel = (Button) view.findViewById(R.id.btn_dial_cancel);
		btn_ok = (Button) view.findViewById(R.id.btn_dial_ok);
		btn_cancel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dial_cancel:
			dismiss();
			break;
		case R.id.btn_dial_ok:
			// Devices without telephony get a toast instead of the call. ACTION_CALL places the
			// call directly rather than opening the dialer, so it needs the CALL_PHONE permission.
			if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
								+ getActivity().getResources().getText(R.string.str_phoneNum))));
			} else
				Toast.makeText(getActivity(), "该设备不能拨打电话", Toast.LENGTH_SHORT).show();
			// The dialog closes whether or not a call was started.
			dismiss();
			break;
		}
	}
}
