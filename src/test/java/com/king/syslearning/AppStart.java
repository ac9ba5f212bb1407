package com.king.syslearning;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: boots the app from a launcher entry (-Dlauncher=...), -Druns=N times in one JVM, and prints each screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        AppHost host = new AppHost();
        for (int run = 1; run <= Integer.getInteger("runs", 1); run++) {
            System.out.println("== start " + run);
            Activity screen = host.launch(System.getProperty("launcher", "S_LaunchActivity"));
            while (screen != null) {
                System.out.println("== " + screen.getClass().getName() + " " + AppHost.texts(screen));
                screen = host.next(Long.getLong("wait", 8000));
            }
        }
    }
}
