/*
 * Wraps one recording-and-scoring run of the speech SDK. The callback is set first; evaluate then
 * starts a run for the given text and keeps the returned handle, and stopIOralEvalSDK ends the
 * recording and drops the handle. Results arrive through the callback, not through the return
 * values here.
 */
package com.king.reading.util;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.king.reading.data.EvaluateResult;
import com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.unisound.edu.oraleval.sdk.sep15.OralEvalSDKFactory;
import com.unisound.edu.oraleval.sdk.sep15.SDKError;

/****************************************************
 * 模块 ：语音评测
 * 功能 ：录音并评测一句文本，结果回调到 setCallback 设置的 ICallback（onStop 中的 JSON 用 parseJsonResult 解析）
 *****************************************************/
public class VoiceEvaluate {

	private Context context;
	private IOralEvalSDK.ICallback callback;
	/** The running evaluation, null when none runs. */
	private IOralEvalSDK oralEvalSDK;

	public VoiceEvaluate(Context context) {
		this.context = context;
	}

	public void setCallback(IOralEvalSDK.ICallback callback) {
		this.callback = callback;
	}

	/**
	 * evaluate:开始录音评测.
	 */
	public void evaluate(String text) {
		// The callback is handed over at start, so setCallback must come before evaluate; a later
		// setCallback does not reach a run that has already started.
		oralEvalSDK = OralEvalSDKFactory.start(context, text, callback);
	}

	/**
	 * stopIOralEvalSDK:停止录音，评测结果随后回调 onStop.
	 */
	public void stopIOralEvalSDK() {
		if (oralEvalSDK != null) {
			oralEvalSDK.stop();
			// Clearing the handle turns a second stop into a no-op, and getIOralEvalSDK returns
			// null afterwards.
			oralEvalSDK = null;
		}
	}

	public IOralEvalSDK getIOralEvalSDK() {
		return oralEvalSDK;
	}

	public EvaluateResult parseJsonResult(String json) {
		return new Gson().fromJson(json, EvaluateResult.class);
	}

	/**
	 * onlineSDKError:评测出错提示.
	 */
	public static void onlineSDKError(Context context, SDKError error) {
		if (error.category == SDKError.Category.Device) {
			Toast.makeText(context, "无法录音，请检查录音权限", Toast.LENGTH_SHORT).show();
		} else if (error.category == SDKError.Category.NoVoice) {
			Toast.makeText(context, "没有听到声音，请大声跟读", Toast.LENGTH_SHORT).show();
		}
	}
}
