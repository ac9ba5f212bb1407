// Replacement for xUtils 2 (com.lidroid.xutils, not served): callback of a bitmap load (subclassed by the app; no display call passes one).
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class BitmapLoadCallBack<T extends View> {

    public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from);

    public abstract void onLoadFailed(T container, String uri, Drawable drawable);

    public void onLoading(T container, String uri, BitmapDisplayConfig config, long total, long current) {
    }
}
