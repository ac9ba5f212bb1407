/*
 * Update prompt dialog that reports the user's choice to a Handler: 100 for updating now or the
 * forced button, and -100 for later. The dialog is dismissed after any of the three buttons. In
 * forced mode the button row is hidden and only the forced button is shown. isForced and type are
 * written to the saved state and read back on re-creation, but the Handler is not, so after
 * re-creation the buttons only dismiss.
 */
package com.king.reading.widget;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.king.percent.support.PercentRelativeLayout;
import com.king.syslearning.R;

/**
 * 更新提示
 * 1.强制
 * 2.非强制
 */
public class DialogFragment_UpdateRes extends DialogFragment implements View.OnClickListener {


    private Button btn_update_now;
    private Button btn_update_later;
    private Button btn_update_forced;
    private TextView tv_detail;
    /**
     * Null after re-creation by the no-argument constructor, which is why onClick checks it before
     * sending.
     */
    private Handler handler;
    private boolean isForced;
    private PercentRelativeLayout parent_btn;
    private int type;

    public DialogFragment_UpdateRes() {
    }

    public DialogFragment_UpdateRes(Handler handler, boolean isForced, int type) {
        this.handler = handler;
        this.isForced = isForced;
        this.type = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the values written by onSaveInstanceState. The fallback defaults are the
        // current field values, which are false and 0 after the no-argument constructor.
        if (savedInstanceState != null) {
            isForced = savedInstanceState.getBoolean("isForced", isForced);
            type = savedInstanceState.getInt("type", type);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isForced", isForced);
        outState.putInt("type", type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_update_res, container);

        tv_detail = (TextView) view.findViewById(R.id.tv_update_detail);
        parent_btn = (PercentRelativeLayout) view.findViewById(R.id.parent_btn);
        btn_update_now = (Button) view.findViewById(R.id.btn_update_now);
        btn_update_later = (Button) view.findViewById(R.id.btn_update_later);
        btn_update_forced = (Button) view.findViewById(R.id.btn_update_force);

        btn_update_now.setOnClickListener(this);
        btn_update_later.setOnClickListener(this);
        btn_update_forced.setOnClickListener(this);

        // Only type 0 replaces the detail text; other types keep the text from the layout.
        if (type == 0) {
            tv_detail.setText("发现新版本，建议立即更新");
        }

        if (isForced) {
            parent_btn.setVisibility(View.GONE);
            btn_update_forced.setVisibility(View.VISIBLE);
        }

        return view;
    }





    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_update_now:
            // The forced button sends the same 100 as "update now"; the two modes differ only in
            // which buttons are visible.
            case R.id.btn_update_force:
                if (handler != null) {
                    handler.sendEmptyMessage(100);
                }
                this.dismiss();
                break;
            case R.id.btn_update_later:
                if (handler != null) {
                    handler.sendEmptyMessage(-100);
                }
                this.dismiss();
                break;
        }
    }
}
