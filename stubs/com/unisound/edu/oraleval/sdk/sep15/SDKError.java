// Stand-in for the Unisound oral evaluation SDK (not served): an error of a running evaluation.
package com.unisound.edu.oraleval.sdk.sep15;

public class SDKError {
    public enum Category {
        /** The microphone (its stand-in, the sound file) could not be read. */
        Device,
        /** The recording holds no voice (silence). */
        NoVoice
    }

    public final Category category;
    public final int errno;
    public final Exception exception;

    public SDKError(Category category, int errno, Exception exception) {
        this.category = category;
        this.errno = errno;
        this.exception = exception;
    }

    @Override
    public String toString() {
        return "SDKError{" + category + ", errno=" + errno + (exception != null ? ", " + exception : "") + "}";
    }
}
