/*
 * A title-less dialog built in code: a horizontal row with a spinning ProgressBar and the message
 * text, padded by 16dp. Touching outside does not close it, but back still can unless the caller
 * calls setCancelable(false), as S_StringUtils does.
 */
package com.zalrino.sunnytask.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 带文字的加载对话框
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context, String message) {
		super(context);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// 16dp converted to pixels, e.g. 32 px at density 2.0.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(message);
		text.setPadding(padding, 0, 0, 0);
		layout.addView(text);
		setContentView(layout);
		setCanceledOnTouchOutside(false);
	}
}
