package com.zalrino.dub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.king.syslearning.AppHost;
import com.king.syslearning.R;
import com.zalrino.dub.activity.DubStoryActivity;
import com.zalrino.dub.adapter.Adapter_Lv_Dub0;
import com.zalrino.dub.fragment.DubDisplayFragment;
import com.zalrino.sunnytask.activity.S_LoginActivity;
import com.zalrino.sunnytask.activity.S_MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The dub tests' steps: a real login, the 趣配音 tab, a unit, recording a line. */
abstract class DubFlow {
    static final String MYDUB = "/sdcard/zalrino/mydub/";
    static final String UNIT1 = MYDUB + "dub/21/4/2/1/";
    final AppHost host = new AppHost();

    /** Logs in for real and opens the 趣配音 tab as S_MainActivity does; returns the tab's view. */
    View dubTab(String user) {
        deleteAll(new File("/sdcard/zalrino")); // the device's dub files, fresh for each test
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(4000, 0)); // the device plays any clip
        host.launch("S_LaunchActivity");
        host.next(8000);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            host.run(0);
        }
        Activity login = host.open(new Intent().setClassName(host.current, S_LoginActivity.class.getName()).putExtra("outlog", "outlog"));
        ((EditText) login.findViewById(R.id.et_account)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText("abc123");
        login.findViewById(R.id.btn_login).performClick();
        Activity main = host.next(5000);
        if (main.getClass() != S_MainActivity.class) { // student2 is asked to complete the profile first
            main = host.open(new Intent(main, S_MainActivity.class));
        }
        main.findViewById(R.id.ll_main_qpy).performClick();
        host.run(1500);
        return tabView();
    }

    View tabView() {
        View v = null;
        for (Fragment f : ((FragmentActivity) host.current).getSupportFragmentManager().getFragments()) {
            if (f instanceof DubDisplayFragment) {
                v = f.getView();
            }
        }
        return v;
    }

    Activity story(int row) {
        ListView list = (ListView) dubTab("student1").findViewById(R.id.news_listView);
        list.performItemClick(list.getChildAt(row), row, row);
        Activity story = host.next(2000);
        host.run(1000);
        assertEquals(DubStoryActivity.class, story.getClass());
        return story;
    }

    /** Starts dubbing from the story and waits for the unit's media. */
    Activity startDub(Activity story) {
        story.findViewById(R.id.btn_dub_play_startDub).performClick();
        Activity dub = host.next(2000);
        for (int i = 0; i < 50 && !new File("/sdcard/zalrino/download/dub/dub/21/4/2/1/dub21421full.mp4").exists(); i++) {
            host.run(100);
        }
        host.run(500);
        return dub;
    }

    /** Selects a line and records it; the device's microphone is stood in by a real AAC take put where the recorder writes. */
    void take(Activity dub, int line) throws IOException {
        ListView list = (ListView) dub.findViewById(R.id.lv_dub_startDub);
        list.performItemClick(list.getChildAt(line - list.getFirstVisiblePosition()), line, line);
        host.run(300);
        list.getChildAt(line - list.getFirstVisiblePosition()).findViewById(R.id.btn_dub_startdub_take).performClick();
        Files.copy(new File(take()).toPath(), new File(UNIT1 + "audio" + line + ".mp4").toPath(), StandardCopyOption.REPLACE_EXISTING);
        host.run(2400);
    }

    /** Taps the footer's preview; returns the screen it opens, or null. */
    Activity preview(Activity dub) {
        ListView list = (ListView) dub.findViewById(R.id.lv_dub_startDub);
        list.setSelection(list.getCount() - 1);
        host.run(300);
        AppHost.find(list, "预览").performClick();
        return host.next(1000);
    }

    /** The list of a page of DubMyDubActivity (0 works, 1 drafts), as the pager made it last. */
    static ListView page(Activity mine, int page) {
        ViewPager pager = (ViewPager) mine.findViewById(R.id.vp_main_dub);
        assertEquals(page, pager.getCurrentItem());
        for (int i = pager.getChildCount() - 1; ; i--) {
            ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.lv_dub);
            if ((list.getAdapter() instanceof Adapter_Lv_Dub0) == (page == 0)) {
                return list;
            }
        }
    }

    String take() {
        return getClass().getResource("/dub/take.mp4").getPath();
    }

    /** Audio samples in an MP4. */
    static int samples(String mp4) throws IOException {
        int n = 0;
        for (Track t : MovieCreator.build(mp4).getTracks()) {
            n += "soun".equals(t.getHandler()) ? t.getSamples().size() : 0;
        }
        return n;
    }

    static String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    static void deleteAll(File f) {
        File[] kids = f.listFiles();
        for (int i = 0; kids != null && i < kids.length; i++) {
            deleteAll(kids[i]);
        }
        f.delete();
    }
}
