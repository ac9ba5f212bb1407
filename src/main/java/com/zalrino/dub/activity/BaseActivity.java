/*
 * Gives subclasses a translucent status bar and no title bar, both set before their own content
 * view, and adds each created activity to the application's shared activities list.
 */
package com.zalrino.dub.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.zalrino.sunnytask.application.S_MyApplication;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        S_MyApplication application=(S_MyApplication) getApplication();
        application.activities.add(this);
    }
}
