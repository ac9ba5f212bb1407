package com.king.syslearning;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.king.reading.util.Configure;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: boots the app from a launcher entry (-Dlauncher=...), -Druns=N times in one JVM, on a
 * phone's screen, and prints each screen with its dialogs and toasts. -Dsteps="a;b;..." are a user's inputs after the start:
 * a shown text is tapped (its row, in a list; the topmost window's first), "#id" taps the view with that id,
 * "long:text" long-presses, id=text types into the view with that id (id=sms:phone types the last code sent to that
 * phone), "swipe" turns the screen's pager a page on, "scroll" scrolls its list a page on, "back" presses back,
 * "restart" starts the app again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xxhdpi", shadows = AppStart.Microphone.class)
public class AppStart {

    private final List<Activity> shown = new ArrayList<Activity>();
    private String lastToast;

    @Test
    public void start() {
        AppHost host = new AppHost();
        host.deviceClock = true;
        host.runServices = true;
        ShadowStatFs.registerStats(Configure.ROOT_DIRECTORY, 100000, 50000, 50000); // the device's storage has room
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(4000, 0)); // the device plays any clip
        long wait = Long.getLong("wait", 8000);
        String launcher = System.getProperty("launcher", "S_LaunchActivity");
        for (int run = 1; run <= Integer.getInteger("runs", 1); run++) {
            System.out.println("== start " + run);
            follow(host, host.launch(launcher), wait);
        }
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.isEmpty()) {
                System.out.println("-- " + step);
                if (step.equals("restart")) {
                    follow(host, host.launch(launcher), wait);
                    continue;
                }
                act(host.current, step);
                long stepWait = Long.getLong("stepwait", 3000);
                Activity next = host.next(stepWait);
                for (int i = shown.size() - 1; next == null && host.current.isFinishing() && i >= 0; i--) {
                    host.current = shown.get(i); // back on the screen below the one that closed
                }
                follow(host, next != null ? next : host.current, stepWait);
            }
        }
        Activity next = host.next(wait); // the app runs on after the last step
        follow(host, next != null ? next : host.current, next != null ? wait : 0);
    }

    private void follow(AppHost host, Activity screen, long wait) {
        while (screen != null) {
            shown.add(screen);
            System.out.println("== " + screen.getClass().getName() + " " + AppHost.texts(screen));
            for (View window : windows(screen)) {
                if (window != screen.getWindow().getDecorView()) {
                    System.out.println("== dialog " + AppHost.texts(window));
                }
            }
            for (Intent out : host.outside) {
                Intent inner = out.getParcelableExtra(Intent.EXTRA_INTENT); // a chooser's
                System.out.println("== to another app " + out + (inner != null ? " " + inner + " " + inner.getExtras() : ""));
            }
            host.outside.clear();
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && !toast.equals(lastToast)) {
                System.out.println("== toast " + (lastToast = toast));
            }
            screen = host.next(wait);
        }
    }

    /** The shown windows of a screen, topmost first: its dialogs and popups, then the screen itself. */
    private static List<View> windows(Activity screen) {
        List<View> out = new ArrayList<View>();
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
            Context c = w.getContext();
            while (c != screen && c instanceof ContextWrapper) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if ((c == screen || w == screen.getWindow().getDecorView()) && w.isShown()) {
                out.add(0, w);
            }
        }
        return out;
    }

    private static void act(Activity screen, String step) {
        List<View> windows = windows(screen);
        int eq = step.indexOf('=');
        if (step.equals("back")) {
            windows.get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            windows.get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (step.equals("swipe")) {
            ViewPager pager = (ViewPager) find(windows, v -> v instanceof ViewPager, step);
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else if (step.equals("scroll")) {
            View s = first(windows, v -> (v instanceof AbsListView || v instanceof ScrollView) && v.canScrollVertically(1));
            if (s == null) {
                System.out.println("-- nothing to scroll");
            } else if (s instanceof AbsListView) {
                ((AbsListView) s).scrollListBy(s.getHeight());
            } else {
                s.scrollBy(0, s.getHeight());
            }
        } else if (step.startsWith("#")) {
            tap(find(windows, v -> v.getId() == id(screen, step.substring(1)), step), false);
        } else if (step.startsWith("long:")) {
            tap(find(windows, v -> AppHost.shows(v, step.substring(5)), step), true);
        } else if (eq > 0) {
            TextView field = (TextView) find(windows, v -> v.getId() == id(screen, step.substring(0, eq)), step);
            String text = step.substring(eq + 1);
            field.requestFocus(); // as a user's tap: the field left behind checks what it holds
            field.setText(text.startsWith("sms:") ? server.StubServer.lastCode(text.substring(4)) : text);
        } else {
            tap(find(windows, v -> AppHost.shows(v, step), step), false);
        }
    }

    /** Taps (or long-presses) a view: the clickable view that holds it, or its row in a list; a disabled view takes none. */
    private static void tap(View v, boolean longPress) {
        for (; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (longPress ? v.isLongClickable() : v.isClickable()) {
                break;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                if (!longPress) {
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                } else if (list.getOnItemLongClickListener() != null) {
                    list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
                }
                return;
            }
        }
        if (!v.isEnabled()) {
            System.out.println("-- disabled, not tapped");
        } else if (longPress) {
            v.performLongClick();
        } else {
            v.performClick();
        }
    }

    private static int id(Activity screen, String name) {
        return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
    }

    /** The first view on the screen in the windows (topmost first) that matches (a pager's other pages are shown too). */
    private static View first(List<View> windows, Predicate<View> match) {
        for (View w : windows) {
            View found = AppHost.find(w, v -> v.isShown() && match.test(v) && v.getGlobalVisibleRect(new Rect()));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(List<View> windows, Predicate<View> match, String step) {
        View found = first(windows, match);
        if (found == null) {
            throw new IllegalStateException("no view shows " + step);
        }
        return found;
    }

    /**
     * The host's microphone for Android's MediaRecorder: a stopped recording leaves a take in the recorder's file, the
     * file that -Dsyslearning.take names (else the test resources' dub/take.mp4).
     */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Override
        @Implementation
        protected void stop() {
            super.stop();
            String take = System.getProperty("syslearning.take", AppStart.class.getResource("/dub/take.mp4").getPath());
            try {
                Files.copy(new File(take).toPath(), new File(getOutputPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
