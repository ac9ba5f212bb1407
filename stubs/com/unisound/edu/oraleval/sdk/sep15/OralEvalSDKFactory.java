// Stand-in for the Unisound oral evaluation SDK (not served): start() "records" from the microphone's stand-in, the
// sound file (a PCM WAV) that the Java system property syslearning.mic names (unset: silence; after its end: silence),
// in real time until stop(). It hands the audio to onAudioData/onVolume, then scores it against the text (SpeechScorer)
// and hands the result and the recording (a WAV file in the cache dir) to onStop. Silence ends in onError
// (SDKError.Category.NoVoice). No network.
package com.unisound.edu.oraleval.sdk.sep15;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class OralEvalSDKFactory {

    public static IOralEvalSDK start(Context context, String text, IOralEvalSDK.ICallback callback) {
        Session session = new Session(context, text, callback);
        new Thread(session, "OralEvalSDK").start();
        return session;
    }

    /** The microphone's stand-in: the file named by syslearning.mic as 16 kHz 16-bit mono PCM; none: empty. */
    static byte[] microphone(int rate) throws IOException {
        String path = System.getProperty("syslearning.mic");
        if (path == null || path.isEmpty()) return new byte[0];
        RandomAccessFile f = new RandomAccessFile(path, "r");
        byte[] all = new byte[(int) f.length()];
        try {
            f.readFully(all);
        } finally {
            f.close();
        }
        ByteBuffer b = ByteBuffer.wrap(all).order(ByteOrder.LITTLE_ENDIAN);
        if (all.length < 12 || b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157) throw new IOException("not a WAV file: " + path);
        int channels = 0, srcRate = 0, bits = 0, pos = 12;
        while (pos + 8 <= all.length) {
            int id = b.getInt(pos), size = b.getInt(pos + 4);
            if (id == 0x20746d66) { // "fmt "
                if (b.getShort(pos + 8) != 1) throw new IOException("not PCM: " + path);
                channels = b.getShort(pos + 10);
                srcRate = b.getInt(pos + 12);
                bits = b.getShort(pos + 22);
            } else if (id == 0x61746164 && channels > 0 && (bits == 8 || bits == 16)) { // "data"
                int frame = channels * bits / 8, frames = Math.min(size, all.length - pos - 8) / frame;
                int out = (int) ((long) frames * rate / srcRate);
                ByteBuffer pcm = ByteBuffer.allocate(out * 2).order(ByteOrder.LITTLE_ENDIAN);
                for (int i = 0; i < out; i++) { // nearest sample, channels mixed
                    int at = pos + 8 + (int) ((long) i * srcRate / rate) * frame, sum = 0;
                    for (int c = 0; c < channels; c++)
                        sum += bits == 16 ? b.getShort(at + 2 * c) : ((all[at + c] & 0xff) - 128) << 8;
                    pcm.putShort((short) (sum / channels));
                }
                return pcm.array();
            }
            pos += 8 + size + (size & 1);
        }
        throw new IOException("no 8/16-bit PCM data: " + path);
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
            try {
                byte[] source = microphone(RATE);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStart(Session.this, 1);
                    }
                });
                for (int at = 0; !stopped; at += CHUNK) {
                    long begin = System.nanoTime();
                    final byte[] buffer = new byte[CHUNK];
                    if (at < source.length) System.arraycopy(source, at, buffer, 0, Math.min(CHUNK, source.length - at));
                    pcm.write(buffer, 0, CHUNK);
                    final int volume = volume(buffer, CHUNK);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onAudioData(Session.this, buffer, 0, CHUNK);
                            callback.onVolume(Session.this, volume);
                        }
                    });
                    // a microphone gives its sound in real time
                    long left = CHUNK * 1000L / (RATE * 2) - (System.nanoTime() - begin) / 1000000L;
                    if (left > 0) Thread.sleep(left);
                }
            } catch (Exception e) {
                error(SDKError.Category.Device, 1, e);
                return;
            }
            byte[] audio = pcm.toByteArray();
            if (!SpeechScorer.voiced(audio, RATE)) {
                error(SDKError.Category.NoVoice, 2, null);
                return;
            }
            final String result = SpeechScorer.score(text, audio, RATE);
            final String path = writeWav(audio);
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStop(Session.this, result, false, path, EndReason.UserAction);
                }
            });
        }

        private void error(SDKError.Category category, int errno, Exception e) {
            final SDKError error = new SDKError(category, errno, e);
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
            ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVE".getBytes());
            b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                    .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
            b.put("data".getBytes()).putInt(dataLength);
            return b.array();
        }
    }
}
