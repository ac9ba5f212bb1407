/*
 * Full-width popup that slides in from the bottom, shows the share layout and can only dismiss
 * itself: the cancel text and any touch released above the choices area close it. The constructor
 * inflates the layout and finds its views first, then init attaches listeners and sets size,
 * focus, animation and a transparent background, so the view fields must be set before init runs.
 */
package com.zalrino.dub.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.king.syslearning.R;

/**
 * 这是一个公共的分享界面，底部划出，
 * 本界面只做返回
 */
public class PopWindowShare extends PopupWindow implements View.OnClickListener{


    private LayoutInflater layoutInflater;
    private View popView;//PopWindow的界面
    private TextView tv_cancel;
    private HorizontalScrollView hs_chosice;

    public PopWindowShare(Activity mActivity) {
        layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popView = layoutInflater.inflate(R.layout.dub_layout_popwindow_share, null);
        hs_chosice = (HorizontalScrollView) popView.findViewById(R.id.hs_share_mydub);
        tv_cancel = (TextView) popView.findViewById(R.id.tv_cancel_share);


        init();
    }
    private void init() {

        tv_cancel.setOnClickListener(this);

        this.setContentView(popView);
        // 设置SelectPicPopupWindow的View
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        //设置SelectPicPopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.BottomPopWindowAnimation);
        // 实现一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        this.popView.setOnTouchListener(new View.OnTouchListener() {
            // Compares the release point's y, in popView's own coordinates, with the top of
            // parent_share_choices: with the choices starting at 200 px, lifting at y=150
            // dismisses and at y=250 does not. Returning true consumes every touch that reaches
            // popView itself.
            public boolean onTouch(View v, MotionEvent event) {
                //判断是否在各个按钮上方按下，按下则去处理触屏事件，监听失效。
                int height = popView.findViewById(R.id.parent_share_choices).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {//还应设置从按钮上滑出去的情况
                        dismiss();
                    }

                }
                return true;
            }

        });
    }

    /**
     * Only tv_cancel registers this listener, so every click that arrives here just closes the
     * popup.
     */
    @Override
    public void onClick(View v) {
        this.dismiss();
    }
}
