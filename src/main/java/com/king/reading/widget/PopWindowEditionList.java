/*
 * Popup window holding a white ListView with id R.id.list_edition inside a LinearLayout, which
 * callers reach through getPopWindowView to set its adapter. The window is half the screen wide,
 * as tall as its content, focusable, and closed by touches outside it.
 */
package com.king.reading.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.king.syslearning.R;

/**
 * 教材版本下拉列表，列表为 R.id.list_edition，由调用者设置适配器
 */
public class PopWindowEditionList extends PopupWindow {

	private View popWindowView;

	public PopWindowEditionList(Activity context) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		ListView list = new ListView(context);
		list.setId(R.id.list_edition);
		list.setBackgroundColor(Color.WHITE);
		layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		popWindowView = layout;

		setContentView(popWindowView);
		// Half the default display width in pixels, e.g. 360 on a 720-pixel-wide screen.
		setWidth(context.getWindowManager().getDefaultDisplay().getWidth() / 2);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 点外部关闭
		setFocusable(true);
		setOutsideTouchable(true);
		// A background is set so that outside touches can dismiss the window. Being transparent,
		// it leaves only the list's own white showing.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public View getPopWindowView() {
		return popWindowView;
	}
}
