package com.zalrino.sunnytask.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.king.syslearning.AppHost;
import com.king.syslearning.R;
import com.zalrino.sunnytask.activity.S_LoginActivity;
import com.zalrino.sunnytask.activity.S_MainActivity;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S12-S14: the me tab and the pages it opens, after a real login. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    /** From the start (past the first-run guide) through the login of student1 to the main screen. */
    public static Activity loginToMain(AppHost host) {
        host.launch("S_LaunchActivity");
        Activity a = host.next(8000);
        if (!(a instanceof S_LoginActivity)) {
            host.launch("S_LaunchActivity");
            a = host.next(8000);
        }
        ((EditText) a.findViewById(R.id.et_account)).setText("student1");
        ((EditText) a.findViewById(R.id.et_password)).setText("abc123");
        a.findViewById(R.id.btn_login).performClick();
        a = host.next(5000);
        assertEquals(S_MainActivity.class, a.getClass());
        host.run(500);
        return a;
    }

    /** Runs the app until the screen shows {@code text} (at most 10 s). */
    public static void waitFor(AppHost host, Activity a, String text) {
        for (int i = 0; i < 100 && !AppHost.texts(a).contains(text); i++) {
            host.run(100);
        }
        assertTrue(AppHost.texts(a).toString(), AppHost.texts(a).contains(text));
    }
}
