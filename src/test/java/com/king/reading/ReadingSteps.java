package com.king.reading;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.king.reading.activity.MainActivity2;
import com.king.reading.controler.CourseDownloadManager;
import com.king.reading.controler.FollowManager;
import com.king.reading.controler.RoleActManager;
import com.king.reading.dao.DataBaseConfig;
import com.king.reading.data.CourseInfo;
import com.king.reading.fragment.LearnFragment;
import com.king.reading.util.Configure;
import com.king.reading.util.MediaPlayerUtil;
import com.king.syslearning.AppHost;
import com.king.syslearning.R;
import com.zalrino.sunnytask.activity.S_LoginActivity;
import com.zalrino.sunnytask.activity.S_MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** Steps of the reading part's tests: the device, the login, the course install, the learn tab. */
public class ReadingSteps {

    /** Sound files the device was asked to play, in order. */
    public static final List<String> played = new ArrayList<String>();

    /**
     * A fresh app process on a device with free space and a media engine that plays any existing file for 300 ms.
     * (Robolectric keeps static fields between tests but closes their databases.)
     */
    public static void device() throws Exception {
        DataBaseConfig.dataBaseConfig = null;
        for (Class<?> c : new Class<?>[]{CourseDownloadManager.class, FollowManager.class, RoleActManager.class}) {
            set(c, "instance", null);
        }
        set(MediaPlayerUtil.class, "mediaPlayer", null);
        set(com.king.reading.widget.ProgressDialogLoading.class, "dialog", null);
        set(com.king.reading.util.DialogUtil.class, "dialog", null);
        set(com.king.reading.util.DialogUtil.class, "countNum", 3);
        EventBus.getDefault().removeAllStickyEvents();
        ShadowStatFs.registerStats(Configure.ROOT_DIRECTORY, 100000, 50000, 50000);
        played.clear();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            String path = (String) get(ds, "dataSource");
            played.add(path);
            return path != null && new File(path).isFile() ? new ShadowMediaPlayer.MediaInfo(300, 0) : null;
        });
    }

    /** The device on Wi-Fi instead of mobile data. */
    public static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, true));
    }

    /** A WAV (16 kHz, 16-bit mono): 0.2 s silence, {@code voiced} ms of a voiced tone, 0.3 s silence; named as the microphone. */
    public static File mic(long voiced) throws Exception {
        int n = (int) (16 * (500 + voiced));
        byte[] wav = new byte[44 + n * 2];
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(n * 2);
        for (int i = 0; i < n; i++) {
            boolean on = i >= 3200 && i < 3200 + 16 * voiced;
            b.putShort((short) (on ? 6000 * Math.sin(2 * Math.PI * 220 * i / 16000.0) : 0));
        }
        File f = File.createTempFile("mic", ".wav");
        f.deleteOnExit();
        Files.write(f.toPath(), wav);
        System.setProperty("syslearning.mic", f.getPath());
        // the device's microphone: each recording hears the file named by syslearning.mic, then silence
        final Map<Object, int[]> at = new WeakHashMap<Object, int[]>();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
                synchronized (at) {
                    if (!at.containsKey(record)) {
                        at.put(record, new int[]{44});
                    }
                    int[] p = at.get(record);
                    for (int i = 0; i < len; i++) {
                        buf[off + i] = p[0] < wav.length ? wav[p[0]++] : 0;
                    }
                }
                return len;
            }
        });
        return f;
    }

    /** The microphone back to silence (syslearning.mic unset) for whatever runs next. */
    public static void micOff() {
        System.clearProperty("syslearning.mic");
        ShadowAudioRecord.clearSource();
    }

    /** Lets the app run for {@code ms} with its clock going on (delayed messages, sounds). */
    public static void play(AppHost host, long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            host.run(10);
        }
    }

    /** Homework login of student1, then the 同步 tab's screen. */
    public static MainActivity2 login(AppHost host) throws Exception {
        server.StubServer.start();
        device();
        Activity login = host.open(new Intent(RuntimeEnvironment.getApplication(), S_LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_account)).setText("student1");
        ((EditText) login.findViewById(R.id.et_password)).setText("abc123");
        login.findViewById(R.id.btn_login).performClick();
        Activity main = host.next(10000);
        if (!(main instanceof S_MainActivity)) {
            throw new AssertionError("login gave " + main);
        }
        main.findViewById(R.id.ll_main_tongbu).performClick(); // tab 同步
        MainActivity2 m = (MainActivity2) host.next(3000);
        host.run(1500);
        return m;
    }

    public static CourseInfo shown(GridView g) {
        return (CourseInfo) g.getAdapter().getItem(0);
    }

    /** Taps the first course: QueryCourseData, the download (accepting mobile data if asked), the install. */
    public static GridView install(AppHost host, MainActivity2 m) {
        GridView g = (GridView) m.findViewById(R.id.gv_course);
        g.getChildAt(0).performClick();
        host.run(1000);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d != null && d.isShowing()) {
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        for (int i = 0; i < 50 && shown(g).getDownloadingState() != 8; i++) {
            host.run(100);
        }
        return g;
    }

    /** Login, install and select the first course: MainActivity2 with MainFragment. */
    public static MainActivity2 course(AppHost host) throws Exception {
        MainActivity2 m = login(host);
        install(host, m).getChildAt(0).performClick();
        MainActivity2 main = (MainActivity2) host.next(3000);
        host.run(500);
        return main;
    }

    /** Tab 学习, the first section of a unit: LearnTerFragment's grids. */
    public static void learn(AppHost host, MainActivity2 m, int unit) {
        m.findViewById(R.id.relativeLayout_learn).performClick();
        host.run(300);
        ExpandableListView list = null;
        for (Fragment f : m.getSupportFragmentManager().findFragmentByTag(MainActivity2.mainTag).getChildFragmentManager().getFragments()) {
            if (f instanceof LearnFragment) {
                list = (ExpandableListView) f.getView().findViewById(R.id.expandableListView_content);
            }
        }
        click(list, ExpandableListView.getPackedPositionForChild(unit, 0));
        host.run(500);
    }

    /** Taps a group or child row of an expandable list. */
    public static void click(ExpandableListView list, long packed) {
        int pos = list.getFlatListPosition(packed);
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, 0);
    }

    private static void set(Class<?> c, String name, Object value) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static Object get(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
