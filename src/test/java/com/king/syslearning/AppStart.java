package com.king.syslearning;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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
import org.robolectric.Robolectric;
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
 * "#id:n" the n-th, "long:text" long-presses, "tap:x,y" touches the point (dp), "drag:x,y,dx,dy" drags a finger from it
 * by dx,dy (dp), id=text types into the view with that id (id=sms:phone types the last code sent to that phone),
 * "image:file" answers the last request for a picture, "swipe" turns the screen's pager a page on, "scroll" scrolls its
 * list a page on, "back" presses back, "restart" starts the app again. While a dialog is shown, steps reach only it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xxhdpi", shadows = AppStart.Microphone.class)
public class AppStart {

    private String lastToast;

    @Test
    public void start() {
        AppHost host = new AppHost();
        host.deviceClock = true;
        host.runServices = true;
        host.deviceStack = true;
        ShadowStatFs.registerStats(Configure.ROOT_DIRECTORY, 100000, 50000, 50000); // the device's storage has room
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(4000, 0)); // the device plays any clip
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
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
                act(host, step);
                long stepWait = Long.getLong("stepwait", 3000);
                Activity next = host.next(stepWait);
                follow(host, next != null ? next : host.current, stepWait);
            }
        }
        Activity next = host.next(wait); // the app runs on after the last step
        follow(host, next != null ? next : host.current, next != null ? wait : 0);
    }

    private void follow(AppHost host, Activity screen, long wait) {
        while (screen != null) {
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

    /**
     * The shown windows of a screen, topmost first: its dialogs and popups (also those that another context shows over
     * it), then the screen itself.
     */
    private static List<View> windows(Activity screen) {
        List<View> out = new ArrayList<View>();
        View decor = screen.getWindow().getDecorView();
        IBinder token = decor.getWindowToken();
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
            Context c = w.getContext();
            while (c != screen && c instanceof ContextWrapper) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            boolean over = token != null && ((WindowManager.LayoutParams) w.getLayoutParams()).token == token;
            if ((c == screen || w == decor || over) && w.isShown()) {
                out.add(0, w);
            }
        }
        return out;
    }

    private static void act(AppHost host, String step) {
        Activity screen = host.current;
        List<View> windows = windows(screen);
        int eq = step.indexOf('=');
        if (step.equals("back")) {
            windows.get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            windows.get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (step.startsWith("image:")) {
            answer(host, new File(step.substring(6)));
        } else if (step.startsWith("tap:") || step.startsWith("drag:")) {
            touch(windows, screen.getResources().getDisplayMetrics().density, step.substring(step.indexOf(':') + 1).split(","));
        } else if (step.equals("swipe")) {
            ViewPager pager = (ViewPager) find(windows, v -> v instanceof ViewPager, step);
            if (pager != null) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        } else if (step.equals("scroll")) {
            View s = first(reach(windows), v -> (v instanceof AbsListView || v instanceof ScrollView) && v.canScrollVertically(1));
            if (s == null) {
                System.out.println("-- nothing to scroll");
            } else if (s instanceof AbsListView) {
                ((AbsListView) s).scrollListBy(s.getHeight());
            } else {
                s.scrollBy(0, s.getHeight());
            }
        } else if (step.startsWith("#")) {
            String[] idn = step.substring(1).split(":");
            int[] left = {idn.length > 1 ? Integer.parseInt(idn[1]) : 1}; // the n-th shown view with that id
            tap(find(windows, v -> v.getId() == id(screen, idn[0]) && --left[0] == 0, step), false);
        } else if (step.startsWith("long:")) {
            tap(find(windows, v -> AppHost.shows(v, step.substring(5)), step), true);
        } else if (eq > 0) {
            TextView field = (TextView) find(windows, v -> v.getId() == id(screen, step.substring(0, eq)), step);
            String text = step.substring(eq + 1);
            if (field != null) {
                field.requestFocus(); // as a user's tap: the field left behind checks what it holds
                field.setText(text.startsWith("sms:") ? server.StubServer.lastCode(text.substring(4)) : text);
            }
        } else {
            tap(find(windows, v -> AppHost.shows(v, step), step), false);
        }
    }

    /** The windows that a finger reaches: only the topmost when it is a dialog, which covers the screen. */
    private static List<View> reach(List<View> windows) {
        boolean dialog = ((WindowManager.LayoutParams) windows.get(0).getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION;
        return dialog ? windows.subList(0, 1) : windows;
    }

    /**
     * A finger's touch at a point of the screen (dp) to the topmost window there: down, moved in small steps by dx,dy
     * (dp) when they are given, and up.
     */
    private static void touch(List<View> windows, float density, String[] xy) {
        float x = Float.parseFloat(xy[0]) * density, y = Float.parseFloat(xy[1]) * density;
        int moves = xy.length > 3 ? 20 : 0;
        float dx = moves > 0 ? Float.parseFloat(xy[2]) * density : 0, dy = moves > 0 ? Float.parseFloat(xy[3]) * density : 0;
        for (View w : reach(windows)) {
            int[] at = new int[2];
            w.getLocationOnScreen(at);
            if (x >= at[0] && y >= at[1] && x < at[0] + w.getWidth() && y < at[1] + w.getHeight()) {
                long now = SystemClock.uptimeMillis();
                w.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x - at[0], y - at[1], 0));
                for (int i = 1; i <= moves; i++) {
                    w.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE,
                            x - at[0] + dx * i / moves, y - at[1] + dy * i / moves, 0));
                }
                w.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * moves + 50, MotionEvent.ACTION_UP, x - at[0] + dx, y - at[1] + dy, 0));
                return;
            }
        }
        System.out.println("-- covered by a dialog, not tapped");
    }

    /**
     * What the device's picture apps answer to the last request for a result: the gallery the picture's Uri, the camera
     * the picture written to EXTRA_OUTPUT, a crop asked to return data the picture itself in "data".
     */
    private static void answer(AppHost host, File picture) {
        Intent request = host.request;
        if (request == null) {
            System.out.println("-- no request for a picture");
            return;
        }
        host.request = null;
        Intent data = null;
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
            File out = new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            out.getParentFile().mkdirs();
            try {
                Files.copy(picture.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        } else if (request.getBooleanExtra("return-data", false)) {
            data = new Intent().putExtra("data", BitmapFactory.decodeFile(picture.getPath()));
        } else {
            data = new Intent().setData(Uri.fromFile(picture));
        }
        shadowOf(host.requester).receiveResult(request, Activity.RESULT_OK, data);
    }

    /** Taps (or long-presses) a view: the clickable view that holds it, or its row in a list; a disabled view takes none. */
    private static void tap(View v, boolean longPress) {
        if (v == null) {
            return;
        }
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
            View found = AppHost.find(w, v -> v.isShown() && v.getGlobalVisibleRect(new Rect()) && match.test(v));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view that matches in the windows that a finger reaches; null, printed, when a dialog covers it. */
    private static View find(List<View> windows, Predicate<View> match, String step) {
        List<View> reached = reach(windows);
        View found = first(reached, match);
        if (found == null && reached != windows && first(windows, match) != null) {
            System.out.println("-- covered by a dialog, not tapped");
            return null;
        }
        if (found == null) {
            throw new IllegalStateException("no view shows " + step);
        }
        return found;
    }

    /** The device's media store, as far as a camera request needs it: a scanned file (EXTRA_OUTPUT) keeps its Uri. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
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
