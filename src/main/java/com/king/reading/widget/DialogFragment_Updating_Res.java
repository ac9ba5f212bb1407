/*
 * Builds the dialog's view in code as a white vertical column: title, progress bar, then detail
 * text. Each view gets a resource id so that other code can find the bar and the text and update
 * them while the dialog is showing. The dialog itself changes no progress; it only lays out the
 * views.
 */
package com.king.reading.widget;

import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.king.syslearning.R;

/**
 * 下载更新中：标题、进度条(pb_update_res)、进度说明(tv_update_res)；由 Update_App/Update_Res 取控件刷新
 */
public class DialogFragment_Updating_Res extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title feature has to be removed before the dialog receives its content, and that
		// happens after onCreateView returns.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = dp(16);
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(pad, pad, pad, pad);
		// The 280 dp minimum keeps the dialog from shrinking to the width of the short title.
		root.setMinimumWidth(dp(280));

		TextView title = new TextView(getActivity());
		title.setId(R.id.tv_updating_title);
		title.setText("资源更新中，请稍候…");
		title.setTextColor(Color.BLACK);
		title.setGravity(Gravity.CENTER);
		root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		MyProgressBar_Horizontal progressBar = new MyProgressBar_Horizontal(getActivity());
		progressBar.setId(R.id.pb_update_res);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(20));
		lp.topMargin = pad;
		root.addView(progressBar, lp);

		TextView detail = new TextView(getActivity());
		detail.setId(R.id.tv_update_res);
		detail.setTextColor(Color.GRAY);
		detail.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tp.topMargin = pad / 2;
		root.addView(detail, tp);
		return root;
	}

	/**
	 * Converts dp to pixels and truncates the result: 16 dp becomes 32 px at density 2.0 and 24 px
	 * at density 1.5.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
