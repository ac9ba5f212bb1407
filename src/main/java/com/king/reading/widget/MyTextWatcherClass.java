/*
 * Reusable watcher that stores one field's format result in its slot of a boolean array and
 * enables a view only when every slot is true.
 */
package com.king.reading.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.king.reading.util.Utils;

/**
 * 监听文本变化，改变按钮可用状态
 */
public class MyTextWatcherClass implements TextWatcher {
    //判断格式类型
    private int flag;
    //文本格式是否正确，传参 false 或 true
    private boolean[] isFormatRight;
    private int position;//当前输入框在isFormatRight中的位置
    //控制可用与不可用的按钮
    private View v;

    public MyTextWatcherClass(int flag, int position, View v, boolean... isFormatRight) {
        this.flag = flag;
        this.position = position;
        this.v = v;
        // Passing one boolean[] to several watchers shares it, so each watcher sees the others'
        // results; separate values create a new array per watcher.
        this.isFormatRight = isFormatRight;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        isFormatRight[position] = Utils.checkFormatting(s.toString(), flag);

        // For example, [true, false] disables the view at index 1, while an all-true array leaves
        // it enabled.
        for (boolean isRight : isFormatRight) {
            if (!isRight) {
                //没有全部格式正确，设置为不可用
                v.setEnabled(false);
                break;
            }
            //全部格式正确，设置为可用
            v.setEnabled(true);
        }
    }
}
