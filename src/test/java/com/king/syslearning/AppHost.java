package com.king.syslearning;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** The host's part: starts the app from a launcher entry, runs its timers and follows the screens it opens. */
public class AppHost {

    public Activity current;

    /** The intents the app handed to other apps (no activity of its own takes them). */
    public final List<Intent> outside = new ArrayList<Intent>();

    /** Whether the app's clock (delayed messages, animations) goes on with real time, as on a device; tests move it themselves. */
    public boolean deviceClock;

    /** Whether the services that the app starts are run, as on a device; tests run them themselves. */
    public boolean runServices;

    private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();

    private int starts;

    /** Starts the launcher entry whose class name contains {@code which} (the first entry when empty). */
    public Activity launch(String which) {
        try {
            server.StubServer.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        String name = entries.get(0).activityInfo.name;
        for (ResolveInfo r : entries) {
            if (!which.isEmpty() && r.activityInfo.name.contains(which)) {
                name = r.activityInfo.name;
            }
        }
        return open(new Intent().setClassName(RuntimeEnvironment.getApplication(), name));
    }

    /** Creates, starts and shows the activity an intent names. */
    public Activity open(Intent intent) {
        try {
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(c, intent).setup().get();
            return current;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app run for up to {@code ms} (its threads, timers and main looper) until it opens another screen. */
    public Activity next(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                return open(started);
            } else if (started != null) {
                outside.add(started);
            }
            run(100);
        }
        return null;
    }

    /** Runs the main looper and lets background work go on for {@code ms}. */
    public void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            for (Intent started; runServices && (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                startService(started);
            }
            if (deviceClock) {
                ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
                for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
                    frame(window);
                }
            } else {
                ShadowLooper.idleMainLooper();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
    }

    /** What drawing a frame does for scroll animations (pagers, scrollers): the host draws none. */
    private static void frame(View v) {
        v.computeScroll();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            frame(((ViewGroup) v).getChildAt(i));
        }
    }

    /** Creates the service an intent names, once, and hands it each start (a service no entry declares is not run). */
    private void startService(Intent intent) {
        ResolveInfo r = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        if (r == null) {
            return;
        }
        ServiceController<? extends Service> service = services.get(r.serviceInfo.name);
        try {
            if (service == null) {
                service = Robolectric.buildService(Class.forName(r.serviceInfo.name).asSubclass(Service.class), intent).create();
                services.put(r.serviceInfo.name, service);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        service.withIntent(intent).startCommand(0, ++starts);
    }

    /** The texts that the screen shows. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts that a window shows. */
    public static List<String> texts(View window) {
        List<String> out = new ArrayList<String>();
        collect(window, out);
        return out;
    }

    /** The first view (shown or not) whose text is {@code text}. */
    public static View find(View v, String text) {
        return find(v, x -> shows(x, text));
    }

    /** Whether a view is a text view with the text {@code text}. */
    public static boolean shows(View v, String text) {
        return v instanceof TextView && text.equals(((TextView) v).getText().toString());
    }

    /** The first view (shown or not), depth first, that matches. */
    public static View find(View v, Predicate<View> match) {
        if (match.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
