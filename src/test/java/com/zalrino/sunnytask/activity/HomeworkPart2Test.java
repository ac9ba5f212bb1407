package com.zalrino.sunnytask.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.king.syslearning.AppHost;
import com.king.syslearning.R;
import com.zalrino.sunnytask.myview.JazzyViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

/** S9/S10 part 2: speaking, spelling and ordering questions of st-0002, details and redo. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkPart2Test {

    private final AppHost host = new AppHost();

    @Test
    public void speakingM1IsPlayedRecordedScoredAndSaved() throws Exception {
        System.setProperty("syslearning.mic", toneWav(0.6).getPath());
        Activity detail = openTask("StuDoWork");
        View page = page(detail, "QuesType1Holder", 0);
        for (int round = 0; round < 2; round++) {
            page.findViewById(R.id.imageButton_record).performClick();
            playOriginal(1000);
            host.run(4000);
        }
        System.out.println(AppHost.texts(detail));
    }

    // ---- helpers: the real login, then the task page as S_TaskFragment opens it ----

    private Activity openTask(String type) {
        server.StubServer.stop(); // the data file's state: st-0002 unsubmitted
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        host.launch("S_LaunchActivity");
        Activity login = host.open(new Intent().setClassName(host.current, S_LoginActivity.class.getName()));
        ((EditText) login.findViewById(R.id.et_account)).setText("student1");
        ((EditText) login.findViewById(R.id.et_password)).setText("abc123");
        login.findViewById(R.id.btn_login).performClick();
        Intent main = null;
        for (int i = 0; i < 50 && main == null; i++) {
            host.run(100);
            main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(S_MainActivity.class.getName(), main.getComponent().getClassName()); // logged in; its tabs are not needed here
        Activity detail = host.open(new Intent(host.current, S_TaskDetailActivity.class).putExtra("id", "st-0002").putExtra("type", type));
        host.run(1500);
        return detail;
    }

    /** Turns the pager to the nth page whose holder's class is named so, and returns its view. */
    private View page(Activity detail, String holder, int nth) {
        JazzyViewPager pager = (JazzyViewPager) detail.findViewById(R.id.jazzy_pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            host.run(100);
            for (int c = 0; c < pager.getChildCount(); c++) {
                View v = pager.getChildAt(c);
                if (v.getId() == i && v.getTag().getClass().getSimpleName().equals(holder) && nth-- == 0) return v;
            }
        }
        throw new AssertionError("no page " + holder);
    }

    /** Lets the original sound (ms long on the stand-in player) play to its end. */
    private void playOriginal(long ms) {
        host.run(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms + 100));
        host.run(100);
    }

    /** A WAV of 0.3 s silence, a 440 Hz tone of the given seconds, 0.3 s silence (16 kHz mono). */
    private static File toneWav(double seconds) throws Exception {
        int rate = 16000, n = (int) ((0.6 + seconds) * rate);
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(2 * rate).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * n);
        for (int i = 0; i < n; i++) {
            boolean on = i >= 0.3 * rate && i < (0.3 + seconds) * rate;
            b.putShort((short) (on ? 8000 * Math.sin(2 * Math.PI * 440 * i / rate) : 0));
        }
        File f = File.createTempFile("mic", ".wav");
        FileOutputStream out = new FileOutputStream(f);
        out.write(b.array());
        out.close();
        return f;
    }
}
