package com.king.syslearning;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.king.reading.util.Configure;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: boots the app from a launcher entry (-Dlauncher=...), -Druns=N times in one JVM, and
 * prints each screen. -Dsteps="a;b;..." are a user's inputs after the start: a shown text is tapped (its row, in a list), id=text types into
 * the view with that id, "swipe" turns the screen's pager a page on, "back" presses back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private final List<Activity> shown = new ArrayList<Activity>();
    private String lastToast;

    @Test
    public void start() {
        AppHost host = new AppHost();
        host.deviceClock = true;
        ShadowStatFs.registerStats(Configure.ROOT_DIRECTORY, 100000, 50000, 50000); // the device's storage has room
        long wait = Long.getLong("wait", 8000);
        for (int run = 1; run <= Integer.getInteger("runs", 1); run++) {
            System.out.println("== start " + run);
            follow(host, host.launch(System.getProperty("launcher", "S_LaunchActivity")), wait);
        }
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.isEmpty()) {
                System.out.println("-- " + step);
                act(host.current, step);
                long stepWait = Long.getLong("stepwait", 3000);
                Activity next = host.next(stepWait);
                for (int i = shown.size() - 1; next == null && host.current.isFinishing() && i >= 0; i--) {
                    host.current = shown.get(i); // back on the screen below the one that closed
                }
                follow(host, next != null ? next : host.current, stepWait);
            }
        }
    }

    private void follow(AppHost host, Activity screen, long wait) {
        while (screen != null) {
            shown.add(screen);
            System.out.println("== " + screen.getClass().getName() + " " + AppHost.texts(screen));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog " + AppHost.texts(dialog.getWindow().getDecorView()));
            }
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && !toast.equals(lastToast)) {
                System.out.println("== toast " + (lastToast = toast));
            }
            screen = host.next(wait);
        }
    }

    private static void act(Activity screen, String step) {
        View root = screen.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && AppHost.find(dialog.getWindow().getDecorView(), step) != null) {
            root = dialog.getWindow().getDecorView(); // a dialog over the screen takes the tap
        }
        int eq = step.indexOf('=');
        if (step.equals("back")) {
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (step.equals("swipe")) {
            ViewPager pager = pager(root);
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else if (eq > 0) {
            int id = screen.getResources().getIdentifier(step.substring(0, eq), "id", screen.getPackageName());
            ((TextView) root.findViewById(id)).setText(step.substring(eq + 1));
        } else {
            View v = AppHost.find(root, step);
            if (v == null) {
                throw new IllegalStateException("no view shows " + step);
            }
            for (; v.getParent() instanceof View; v = (View) v.getParent()) {
                if (v.isClickable()) {
                    break;
                }
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                    return;
                }
            }
            v.performClick();
        }
    }

    private static ViewPager pager(View v) {
        if (v instanceof ViewPager) {
            return (ViewPager) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ViewPager p = pager(((ViewGroup) v).getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }
}
