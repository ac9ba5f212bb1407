package com.king.syslearning;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: boots the app from a launcher entry (-Dlauncher=...) and prints each screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        AppHost host = new AppHost();
        Activity screen = host.launch(System.getProperty("launcher", "S_LaunchActivity"));
        while (screen != null) {
            System.out.println("== " + screen.getClass().getName() + " " + AppHost.texts(screen));
            screen = host.next(Long.getLong("wait", 8000));
        }
    }
}
