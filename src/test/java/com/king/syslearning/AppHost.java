package com.king.syslearning;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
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

    /**
     * Whether the screens form a stack as on a device: the one beneath is paused and stopped, and restarted and resumed
     * with the result of the one that closes; launch modes and FLAG_ACTIVITY_CLEAR_TOP go to an existing screen. Tests
     * open each screen on its own.
     */
    public boolean deviceStack;

    /** The last request that the app handed to another app for a result, and the screen that asked (deviceStack). */
    public Intent request;
    public Activity requester;

    private final List<Screen> stack = new ArrayList<Screen>();

    /** A screen of the stack and the request that opened it (-1: no result asked). */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }

        /** Restarts the screen when it was stopped. */
        void restart() {
            if (stopped) {
                controller.restart();
                stopped = false;
            }
        }
    }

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
        while (!stack.isEmpty()) { // a start from the launcher begins a new process
            close(stack.size() - 1, false);
        }
        return open(new Intent().setClassName(RuntimeEnvironment.getApplication(), name));
    }

    /** Creates, starts and shows the activity an intent names. */
    public Activity open(Intent intent) {
        return open(intent, -1);
    }

    private Activity open(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!deviceStack) {
                current = Robolectric.buildActivity(c, intent).setup().get();
                return current;
            }
            Activity existing = reuse(c, intent);
            if (existing != null) {
                return existing;
            }
            Screen below = stack.isEmpty() || stack.get(stack.size() - 1).stopped ? null : stack.get(stack.size() - 1);
            if (below != null) {
                below.controller.pause();
            }
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(c, intent).setup();
            if (below != null) {
                below.controller.stop();
                below.stopped = true;
            }
            stack.add(new Screen(screen, intent, requestCode));
            current = screen.get();
            return current;
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A singleTask screen in the stack, a singleTop one on top, or with FLAG_ACTIVITY_CLEAR_TOP one in the stack, takes
     * the intent in onNewIntent, and the screens above it close; a standard one under CLEAR_TOP closes too and null is
     * returned, as when no screen takes it, so that a new one opens.
     */
    private Activity reuse(Class<? extends Activity> c, Intent intent) throws PackageManager.NameNotFoundException {
        int mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        boolean singleTop = mode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        int i = stack.size() - 1;
        while (i >= 0 && stack.get(i).controller.get().getClass() != c) {
            i--;
        }
        if (i < 0 || !(mode == ActivityInfo.LAUNCH_SINGLE_TASK || clearTop || (singleTop && i == stack.size() - 1))) {
            return null;
        }
        while (stack.size() - 1 > i) {
            close(stack.size() - 1, false);
        }
        Screen screen = stack.get(i);
        if (clearTop && mode == ActivityInfo.LAUNCH_MULTIPLE && !singleTop) {
            close(i, false);
            return null;
        }
        if (!screen.stopped) {
            screen.controller.pause();
        }
        screen.controller.newIntent(intent);
        screen.restart();
        current = screen.controller.resume().get();
        return current;
    }

    /** Closes the screen at {@code i}; when it was on top, the one beneath gets its result and comes back if {@code back}. */
    private void close(int i, boolean back) {
        Screen closed = stack.remove(i);
        Activity a = closed.controller.get();
        if (!a.isFinishing()) {
            a.finish();
        }
        if (!closed.stopped) {
            closed.controller.pause().stop();
        }
        closed.controller.destroy();
        if (i == stack.size() && i > 0) {
            Screen beneath = stack.get(i - 1);
            if (back) {
                beneath.restart();
            }
            if (closed.requestCode >= 0) {
                shadowOf(beneath.controller.get()).receiveResult(closed.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            if (back) {
                current = beneath.controller.resume().get();
            }
        }
    }

    /** Lets the app run for up to {@code ms} (its threads, timers and main looper) until it opens another screen. */
    public Activity next(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowActivity.IntentForResult asked = deviceStack ? shadowOf(current).getNextStartedActivityForResult() : null;
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            int requestCode = asked != null && asked.intent == started ? asked.requestCode : -1;
            if (started != null && started.getComponent() != null) {
                return open(started, requestCode);
            } else if (started != null) {
                outside.add(started);
                if (requestCode >= 0) {
                    request = started;
                    requester = current;
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().isFinishing()) {
                    close(i, true);
                }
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
