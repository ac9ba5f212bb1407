// Stand-in for the Unisound oral evaluation SDK (not served): one running evaluation (see OralEvalSDKFactory).
package com.unisound.edu.oraleval.sdk.sep15;

public interface IOralEvalSDK {
    /** Ends the recording; the score then comes through ICallback.onStop. */
    void stop();

    /** Why an evaluation ended. */
    enum EndReason {
        UserAction
    }

    /** Errors of the SDK's offline engine; this stand-in has none, so onError passes null. */
    enum OfflineSDKError {
    }

    /** Calls arrive on the main looper, in this order: onStart, onAudioData/onVolume per chunk, then onStop or onError. */
    interface ICallback {
        void onStart(IOralEvalSDK sdk, int channelNum);

        void onAudioData(IOralEvalSDK sdk, byte[] data, int offset, int len);

        void onVolume(IOralEvalSDK sdk, int volume);

        void onError(IOralEvalSDK sdk, SDKError error, OfflineSDKError offlineError);

        /** result: JSON {"lines":[{"sample":text,"score":s,"words":[{"text":w,"score":s},..]}]}; url: the recording (WAV file path). */
        void onStop(IOralEvalSDK sdk, String result, boolean isOfflineResult, String url, EndReason reason);
    }
}
