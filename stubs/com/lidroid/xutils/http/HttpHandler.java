// Replacement for xUtils 2 (com.lidroid.xutils, not served): handle of a running request; cancel() stops it and calls onCancelled.
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.callback.RequestCallBack;

public class HttpHandler<T> {
    private final RequestCallBack<T> callBack;
    private volatile boolean cancelled;

    public HttpHandler(RequestCallBack<T> callBack) {
        this.callBack = callBack;
    }

    /** No callback other than onCancelled (called here) follows a cancel. */
    public void cancel() {
        cancelled = true;
        callBack.onCancelled();
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
