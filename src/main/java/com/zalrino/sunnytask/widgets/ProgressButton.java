package com.zalrino.sunnytask.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round button (its background is the icon) with a progress ring drawn over it, e.g. the
 * recording time of a read-aloud question: the reading part's progress button.
 */
public class ProgressButton extends com.king.reading.widget.ProgressButton {

	public ProgressButton(Context context) {
		super(context);
	}

	public ProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
