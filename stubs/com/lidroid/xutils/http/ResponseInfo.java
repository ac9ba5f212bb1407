// Replacement for xUtils 2 (com.lidroid.xutils, not served): result of a finished request (response text or downloaded file).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
