package com.zalrino.sunnytask.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.king.syslearning.R;

/**
 * Tab 同步: a plain page (S_MainActivity opens the reading part's MainActivity2 for this tab).
 */
public class S_SynchronizeFragment extends S_BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		return inflater.inflate(R.layout.s_fragment_synchronize, container, false);
	}
}
