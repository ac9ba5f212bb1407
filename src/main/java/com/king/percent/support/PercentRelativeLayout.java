/*
 * A plain RelativeLayout subclass; both constructors only pass through to the parent and add no
 * behaviour of their own.
 */
package com.king.percent.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** 布局文件中使用的 RelativeLayout。 */
public class PercentRelativeLayout extends RelativeLayout {

	public PercentRelativeLayout(Context context) {
		super(context);
	}

	public PercentRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
