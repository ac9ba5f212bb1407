// Stand-in for the Unisound oral evaluation SDK (not served): start() records from the microphone
// (android.media.AudioRecord, 16 kHz 16-bit mono) until stop(), then scores the recording against the
// text (SpeechScorer) and hands the result and the recording (a WAV file in the cache dir) to onStop.
// No network. Where the recorder gives only silence (e.g. a test host) the score is 0.
package com.unisound.edu.oraleval.sdk.sep15;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class OralEvalSDKFactory {

    public static IOralEvalSDK start(Context context, String text, IOralEvalSDK.ICallback callback) {
        Session session = new Session(context, text, callback);
        new Thread(session, "OralEvalSDK").start();
        return session;
    }

    private static class Session implements IOralEvalSDK, Runnable {
        private static final int RATE = 16000;
        private static final int CHUNK = RATE / 10 * 2; // 100 ms

        private final Context context;
        private final String text;
        private final ICallback callback;
        private final Handler main = new Handler(Looper.getMainLooper());
        private volatile boolean stopped;

        Session(Context context, String text, ICallback callback) {
            this.context = context;
            this.text = text;
            this.callback = callback;
        }

        @Override
        public void stop() {
            stopped = true;
        }

        @Override
        public void run() {
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            AudioRecord record = null;
            try {
                int min = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(min, CHUNK * 2));
                if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                    error(1, null);
                    return;
                }
                record.startRecording();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStart(Session.this, 1);
                    }
                });
                while (!stopped) {
                    final byte[] buffer = new byte[CHUNK];
                    long begin = System.nanoTime();
                    final int read = record.read(buffer, 0, CHUNK);
                    if (read < 0) {
                        error(2, null);
                        return;
                    }
                    pcm.write(buffer, 0, read);
                    final int volume = volume(buffer, read);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onAudioData(Session.this, buffer, 0, read);
                            callback.onVolume(Session.this, volume);
                        }
                    });
                    // keep to real time where the recorder does not block (a test host)
                    long left = read * 1000L / (RATE * 2) - (System.nanoTime() - begin) / 1000000L;
                    if (left > 0) Thread.sleep(left);
                }
            } catch (Exception e) {
                error(3, e);
                return;
            } finally {
                if (record != null) record.release();
            }
            byte[] audio = pcm.toByteArray();
            final String result = SpeechScorer.score(text, audio, RATE);
            final String path = writeWav(audio);
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStop(Session.this, result, false, path, EndReason.UserAction);
                }
            });
        }

        private void error(int errno, Exception e) {
            final SDKError error = new SDKError(SDKError.Category.Device, errno, e);
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(Session.this, error, null);
                }
            });
        }

        /** 0..100 from the chunk's loudness in dB. */
        private static int volume(byte[] data, int len) {
            double rms = SpeechScorer.rms(data, 0, len / 2);
            return (int) Math.max(0, Math.min(100, 20 * Math.log10(Math.max(rms, 1))));
        }

        private String writeWav(byte[] audio) {
            File dir = new File(context.getCacheDir(), "oraleval");
            dir.mkdirs();
            try {
                File file = File.createTempFile("eval", ".wav", dir);
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(wavHeader(audio.length));
                    out.write(audio);
                } finally {
                    out.close();
                }
                return file.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        private static byte[] wavHeader(int dataLength) {
            java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVE".getBytes());
            b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                    .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
            b.put("data".getBytes()).putInt(dataLength);
            return b.array();
        }
    }
}
