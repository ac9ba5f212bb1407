package com.zalrino.sunnytask.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.king.syslearning.R;

/**
 * Fragment that inflates s_fragment_synchronize into its container and keeps it in layout;
 * initView is empty, so the screen shows only the static layout.
 */
public class S_QuPeiYinFragment extends S_BaseFragment{

    private View layout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null container means there is no parent to attach to, so no view is created.
        if(container == null) {
            return null;
        }
        layout = inflater.inflate(R.layout.s_fragment_synchronize, container, false);
        initView();
        return layout;
    }

    private void initView() {

    }
}
