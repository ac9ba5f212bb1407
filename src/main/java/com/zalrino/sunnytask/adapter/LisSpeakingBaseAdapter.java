package com.zalrino.sunnytask.adapter;

import android.widget.BaseAdapter;

/**
 * Common base of the option adapters of the listening / reading question pages.
 */
public abstract class LisSpeakingBaseAdapter extends BaseAdapter {

	public LisSpeakingBaseAdapter() {
		super();
	}
}
