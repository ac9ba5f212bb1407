// Replacement for xUtils 2 (com.lidroid.xutils, not served): request callbacks, all delivered on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
    private int rate = 1000;

    public RequestCallBack() {
    }

    /** rate: least milliseconds between two onLoading calls (the last one always comes). */
    public RequestCallBack(int rate) {
        this.rate = rate;
    }

    public int getRate() {
        return rate;
    }

    public void onStart() {
    }

    public void onCancelled() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** msg is error.getMessage(). */
    public abstract void onFailure(HttpException error, String msg);
}
