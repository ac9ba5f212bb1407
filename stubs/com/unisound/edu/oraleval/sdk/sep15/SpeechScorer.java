// Stand-in for the Unisound oral evaluation SDK (not served): the scoring. It recognises no words; it measures
// how the recorded speech covers the reference text: the span from the first to the last voiced 20 ms frame is
// split over the text's words by their syllables, each word scores by how much of its share is voiced, and all
// scores shrink when the span is far from the time the syllables need. Silence or no text scores 0.
package com.unisound.edu.oraleval.sdk.sep15;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SpeechScorer {
    private static final Pattern WORD = Pattern.compile("[A-Za-z0-9']+|[\\u4e00-\\u9fff]");
    private static final Pattern VOWELS = Pattern.compile("[aeiouy]+");
    private static final double MIN_VOICE_RMS = 300;     // 16-bit samples
    private static final float SECONDS_PER_SYLLABLE = 0.25f;
    private static final float FULL_VOICED = 0.7f;        // share of voiced frames that scores full marks
    private static final float FULL_PACE = 0.6f;          // span within 0.6..1/0.6 of the expected time scores full marks

    private SpeechScorer() {
    }

    /** pcm: 16-bit little-endian mono at the given rate. Returns the SDK's result JSON. */
    static String score(String text, byte[] pcm, int rate) {
        List<String> words = new ArrayList<String>();
        Matcher m = WORD.matcher(text == null ? "" : text);
        while (m.find()) words.add(m.group());
        int[] syllables = new int[words.size()];
        int total = 0;
        for (int i = 0; i < syllables.length; i++) {
            syllables[i] = syllables(words.get(i));
            total += syllables[i];
        }

        int frame = rate / 50;
        boolean[] voiced = voicedFrames(pcm, frame);
        int first = -1, last = -1;
        for (int i = 0; i < voiced.length; i++) {
            if (voiced[i]) {
                if (first < 0) first = i;
                last = i;
            }
        }

        float[] scores = new float[words.size()];
        if (first >= 0 && total > 0) {
            float span = last - first + 1;
            float expected = total * SECONDS_PER_SYLLABLE * 50;
            float pace = Math.min(1f, Math.min(span / expected, expected / span) / FULL_PACE);
            float pos = first;
            for (int i = 0; i < scores.length; i++) {
                float end = pos + span * syllables[i] / total;
                int from = (int) pos, to = Math.max(from + 1, Math.min(voiced.length, Math.round(end)));
                int count = 0;
                for (int f = from; f < to; f++) if (voiced[f]) count++;
                scores[i] = Math.min(1f, count / (float) (to - from) / FULL_VOICED) * pace * 100;
                pos = end;
            }
        }

        try {
            JSONArray wordArray = new JSONArray();
            float sum = 0;
            for (int i = 0; i < scores.length; i++) {
                sum += scores[i];
                wordArray.put(new JSONObject().put("text", words.get(i)).put("score", round(scores[i])));
            }
            JSONObject line = new JSONObject().put("sample", text).put("score", round(scores.length > 0 ? sum / scores.length : 0))
                    .put("words", wordArray);
            return new JSONObject().put("lines", new JSONArray().put(line)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether any 20 ms frame of the recording is voiced. */
    static boolean voiced(byte[] pcm, int rate) {
        for (boolean v : voicedFrames(pcm, rate / 50)) if (v) return true;
        return false;
    }

    static double rms(byte[] pcm, int fromSample, int toSample) {
        double sum = 0;
        for (int i = fromSample; i < toSample; i++) {
            int s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            sum += (double) s * s;
        }
        return toSample > fromSample ? Math.sqrt(sum / (toSample - fromSample)) : 0;
    }

    /** A frame is voiced above max(MIN_VOICE_RMS, twice the quietest tenth of frames but at most half the loudest). */
    private static boolean[] voicedFrames(byte[] pcm, int frame) {
        int n = pcm.length / 2 / frame;
        double[] level = new double[n];
        for (int i = 0; i < n; i++) level[i] = rms(pcm, i * frame, (i + 1) * frame);
        double threshold = MIN_VOICE_RMS;
        if (n > 0) {
            double[] sorted = level.clone();
            Arrays.sort(sorted);
            threshold = Math.max(threshold, Math.min(2 * sorted[n / 10], sorted[n - 1] / 2));
        }
        boolean[] voiced = new boolean[n];
        for (int i = 0; i < n; i++) voiced[i] = level[i] > threshold;
        return voiced;
    }

    /** Vowel groups of an English word (a silent final e dropped), 1 for a Chinese character or a digit. */
    private static int syllables(String word) {
        String w = word.toLowerCase();
        if (!w.matches(".*[a-z].*")) return Math.max(1, w.replace("'", "").length());
        Matcher m = VOWELS.matcher(w);
        int count = 0;
        while (m.find()) count++;
        if (count > 1 && w.endsWith("e") && !w.endsWith("le")) count--;
        return Math.max(1, count);
    }

    private static double round(float score) {
        return Math.round(score * 10) / 10.0;
    }
}
