/*
 * Runs one spoken-sentence evaluation at a time through a speech-evaluation SDK and keeps the raw
 * audio. evaluate closes any previous file, opens a new .pcm in the app cache's record folder
 * named after the reference mp3, then starts the SDK with the stored callback, so setCallback must
 * come first. The callback's audio handler passes chunks to startRecord. stopIOralEvalSDK ends
 * recording, and closeFileOut finishes the file. parseJsonResult turns the SDK's JSON into an
 * EvaluateResult with Gson.
 */
package com.zalrino.sunnytask.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.king.reading.data.EvaluateResult;
import com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.unisound.edu.oraleval.sdk.sep15.OralEvalSDKFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 语音评测：录音并评测一句文本，结果回调到 setCallback 设置的 ICallback。
 * The recorded PCM (from onAudioData through startRecord) is also kept in the cache dir as
 * record/<name of the reference mp3>.pcm until closeFileOut.
 */
public class S_VoiceEvaluate {

    private Context context;
    private IOralEvalSDK.ICallback callback;
    private IOralEvalSDK oralEvalSDK;
    private FileOutputStream fileOut;

    public S_VoiceEvaluate(Context context) {
        this.context = context;
    }

    public void setCallback(IOralEvalSDK.ICallback callback) {
        this.callback = callback;
    }

    /**
     * 开始录音评测 text；refMp3Url 是原音地址，录音文件以它的文件名命名
     */
    public void evaluate(String text, String refMp3Url) {
        // Closing first means a second evaluate never leaves the previous stream open.
        closeFileOut();
        File dir = new File(context.getCacheDir(), "record");
        dir.mkdirs();
        try {
            // The file name is the part after the last '/', e.g. ".../u1/01.mp3" becomes
            // record/01.mp3.pcm. A URL without '/' keeps the whole string. A repeated name
            // overwrites the earlier recording.
            fileOut = new FileOutputStream(new File(dir, refMp3Url.substring(refMp3Url.lastIndexOf('/') + 1) + ".pcm"));
        } catch (IOException e) {
            // On failure fileOut stays null, so startRecord drops the audio while the evaluation
            // still starts.
            e.printStackTrace();
        }
        oralEvalSDK = OralEvalSDKFactory.start(context, text, callback);
    }

    /**
     * 停止录音，评测结果随后回调 onStop
     */
    public void stopIOralEvalSDK() {
        if (oralEvalSDK != null) {
            // The result comes later through the callback's onStop. The reference is cleared, so a
            // second call does nothing.
            oralEvalSDK.stop();
            oralEvalSDK = null;
        }
    }

    public void closeFileOut() {
        if (fileOut != null) {
            try {
                fileOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            fileOut = null;
        }
    }

    /**
     * 写入录音数据（onAudioData 调用）
     */
    public void startRecord(IOralEvalSDK sdk, byte[] data, int offset, int len) {
        // Audio arriving before evaluate or after closeFileOut is ignored.
        if (fileOut != null) {
            try {
                fileOut.write(data, offset, len);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public EvaluateResult parseJsonResult(String json) {
        // Gson skips JSON fields that EvaluateResult does not declare.
        return new Gson().fromJson(json, EvaluateResult.class);
    }
}
