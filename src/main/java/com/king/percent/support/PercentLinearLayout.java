/*
 * A plain LinearLayout subclass; both constructors only pass through to the parent and add no
 * behaviour of their own.
 */
package com.king.percent.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** 布局文件中使用的 LinearLayout。 */
public class PercentLinearLayout extends LinearLayout {

	public PercentLinearLayout(Context context) {
		super(context);
	}

	public PercentLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
