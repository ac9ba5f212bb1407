/*
 * Reports a network result: a typed value on success, or a string on failure.
 */
package com.zalrino.sunnytask.callback;

/**
 * 
 * 网络连接的回调接口
 */
public interface S_NetworkCallBack<T> {
	public void onSuccess(T VOData);

	public void onFailure(String Data);
}
