/*
 * Sends a form POST with xUtils 3 and maps its four-method callback onto the two of
 * S_NetworkCallBack. The response body goes to onSuccess; errors and cancellation both go to
 * onFailure as the exception's toString.
 */
package com.zalrino.sunnytask.utils;

import com.zalrino.sunnytask.callback.S_NetworkCallBack;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Map;

/**
 * 表单 POST（xUtils 3）：返回的原文交给 onSuccess，出错文字交给 onFailure
 */
public class S_XUtilsNetwork {

	public static void doPostRequest(String url, Map<String, Object> map, final S_NetworkCallBack<String> callBack) {
		RequestParams params = new RequestParams(url);
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			Object value = entry.getValue();
			// Each value is sent as its toString, e.g. Integer 5 becomes "5"; null is passed on as
			// null.
			params.addBodyParameter(entry.getKey(), value == null ? null : value.toString());
		}
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				callBack.onSuccess(result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				callBack.onFailure(ex.toString());
			}

			@Override
			public void onCancelled(CancelledException cex) {
				callBack.onFailure(cex.toString());
			}

			@Override
			public void onFinished() {
			}
		});
	}
}
