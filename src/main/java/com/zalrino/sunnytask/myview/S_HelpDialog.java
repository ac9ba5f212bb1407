/*
 * Shows a help dialog built from the s_help_dialog layout, which closes when its help_ll area is
 * tapped. onCreate sets the layout before calling init, and init's findViewById lookups depend on
 * that order.
 */
package com.zalrino.sunnytask.myview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.king.syslearning.R;

public class S_HelpDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private LinearLayout ll;
	private String title;
	private DialogListener mListener;

	public S_HelpDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Only this constructor sets the listener, theme and title; the one-argument form leaves them
	 * unset.
	 */
	public S_HelpDialog(Context context, DialogListener listener, int theme, String title) {
		super(context, theme);
		this.context = context;
		mListener = listener;
		this.title = title;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.s_help_dialog);
		init();

	}

	public void init() {
		ll = (LinearLayout) findViewById(R.id.help_ll_dash) ;
		// Forces software rendering for this container only, while the rest of the dialog keeps
		// its default layer.
		ll.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		findViewById(R.id.help_ll).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help_ll:
			this.dismiss();
			break;

		default:
			break;
		}
	}
	public interface DialogListener{
		void getText(int m,int i);
	}

}
