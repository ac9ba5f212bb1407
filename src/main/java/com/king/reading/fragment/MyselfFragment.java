/*
 * Shows a single button whose tap opens an AlertDialog listing the rows of Adapter_MyselfList. The
 * fragment itself is the dialog's item listener, so the tapped row position arrives in
 * onClick(DialogInterface, int). Positions 0 to 7 start an activity, show a dialog fragment, clear
 * the image cache or start an update check; any other position does nothing.
 */
package com.king.reading.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.king.reading.activity.FeedbackActivity;
import com.king.reading.activity.MainActivity2;
import com.king.reading.activity.PersonalCenterActivity;
import com.king.reading.activity.PurchaseActivity;
import com.king.reading.activity.PurchaseHistory_ListActivity;
import com.king.reading.adapter.Adapter_MyselfList;
import com.king.reading.application.DataCleanManager;
import com.king.reading.util.HandlerStrings;
import com.king.reading.util.Update_App;
import com.king.reading.widget.DialogFragment_Dial;

/**
 * 主界面的“我的”按钮：打开 Adapter_MyselfList 的列表，各行打开对应的页面
 */
public class MyselfFragment extends Fragment implements View.OnClickListener, DialogInterface.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Button button = new Button(getActivity());
		button.setText("我的");
		button.setOnClickListener(this);
		return button;
	}

	/**
	 * A new dialog and adapter are built on every tap, so the list always reflects what the
	 * adapter produces at that moment.
	 */
	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(getActivity()).setAdapter(new Adapter_MyselfList(this), this).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the row position in the adapter, so reordering the adapter's rows changes which
		// case each row reaches.
		switch (which) {
		case 0:
			startActivity(new Intent(getActivity(), PersonalCenterActivity.class));
			break;
		// This case casts the host activity to MainActivity2, so in any other host it throws
		// ClassCastException; the course list itself is opened by that activity's handler.
		case 1: // 更换课本：教材列表
			((MainActivity2) getActivity()).getHandler().sendEmptyMessage(HandlerStrings.MAIN_COURSE_LIST);
			break;
		case 2:
			startActivity(new Intent(getActivity(), PurchaseActivity.class));
			break;
		case 3:
			startActivity(new Intent(getActivity(), PurchaseHistory_ListActivity.class));
			break;
		case 4:
			startActivity(new Intent(getActivity(), FeedbackActivity.class));
			break;
		case 5:
			DialogFragment_Dial.getInstance().show(getFragmentManager(), "dial");
			break;
		case 6:
			DataCleanManager.cleanFrescoImageCache();
			Toast.makeText(getActivity(), "缓存已清除", Toast.LENGTH_SHORT).show();
			break;
		case 7: // 检查新版本
			new Update_App(getActivity(), true, true, null);
			break;
		}
	}
}
