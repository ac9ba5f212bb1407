/*
 * Drives the dub screens through DubFlow's helpers: story opens a unit, startDub waits for the
 * unit's media, take copies a real AAC take into the file the recorder writes, and preview taps
 * the list footer. The first test checks that preview is refused until every line has a take, that
 * two lines merge into one MP4, and that share and save reach the chooser and the works page. The
 * second saves a draft, reopens it from the drafts page and finishes it. Both depend on dubTab
 * clearing /sdcard/zalrino at the start of each test, and on the stub server being up except where
 * a test stops it.
 */
package com.zalrino.dub;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.king.syslearning.AppHost;
import com.king.syslearning.R;
import com.zalrino.dub.activity.DubMyDubActivity;
import com.zalrino.dub.activity.DubPreviewActivity;
import com.zalrino.dub.activity.DubStartDubActivity1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

/** Recording the lines, the merge, preview, share and save; a draft; my works. */
@RunWith(RobolectricTestRunner.class)
public class DubRecordTest extends DubFlow {

    @Test
    public void eachLinesLastTakeIsMergedThenPreviewedSharedAndSaved() throws Exception {
        // The story is opened while the server is still up, so stopping it afterwards makes only
        // the dub screen's own fetch fail; the server is started again before startDub so the real
        // run gets the unit's lines and media.
        Activity story = story(0);
        server.StubServer.stop(); // the lines cannot be fetched
        story.findViewById(R.id.btn_dub_play_startDub).performClick();
        ListView none = (ListView) host.next(2000).findViewById(R.id.lv_dub_startDub);
        host.run(500);
        none.performItemClick(none.getChildAt(0), 0, 0); // the footer row, the only one
        AppHost.find(none, "预览").performClick();
        assertEquals("配音未完成", ShadowToast.getTextOfLatestToast());
        server.StubServer.start();

        Activity dub = startDub(story);
        take(dub, 0);
        // Registering an IOException for the take's data source makes ShadowMediaPlayer fail when
        // the app plays audio0.mp4; the list must still be enabled after the wait, so a failed
        // playback does not leave the lines locked.
        ShadowMediaPlayer.addException(DataSource.toDataSource(UNIT1 + "audio0.mp4"), new IOException("unreadable"));
        ListView lines = (ListView) dub.findViewById(R.id.lv_dub_startDub);
        lines.getChildAt(0).findViewById(R.id.btn_dub_startdub_startorpause).performClick(); // a take the device cannot read
        host.run(2400);
        assertTrue(lines.isEnabled());
        assertNull(preview(dub)); // a line still to do
        assertEquals("配音未完成", ShadowToast.getTextOfLatestToast());
        take(dub, 0); // a retake counts once
        assertNull(preview(dub));
        take(dub, 1);
        Activity preview = preview(dub);
        assertEquals(DubPreviewActivity.class, preview.getClass());
        String merged = UNIT1 + "dub21421full.mp4";
        assertEquals(merged, shadowOf((VideoView) preview.findViewById(R.id.vv_dub_preview)).getVideoPath());
        assertEquals(2 * samples(take()), samples(merged));

        AppHost.find(preview.getWindow().getDecorView(), "分享").performClick(); // uploads, then shares the link
        host.run(1500);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chooser wraps the share intent; the second line of its text is taken as the uploaded
        // work's link, and fetching it must return a page holding a video tag, so the upload has
        // to finish within the 1.5 s run.
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).split("\n")[1];
        try (InputStream in = new URL(link).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<video"));
        }

        AppHost.find(preview.getWindow().getDecorView(), "保存").performClick();
        Activity mine = host.next(3000);
        host.run(500);
        assertEquals(DubMyDubActivity.class, mine.getClass());
        ViewPager pages = (ViewPager) mine.findViewById(R.id.vp_main_dub);
        // Forcing the pager to rebuild its pages; page() later picks the list from the last child
        // the pager made, so a pager holding more than two children would make it pick the wrong
        // one.
        pages.getAdapter().notifyDataSetChanged(); // as when the other list's file is read after the pages are shown
        assertEquals(2, pages.getChildCount()); // each list once
        assertTrue(read(MYDUB + "myfullvideojson.txt").contains("\"fullvedio\":\"dub/21/4/2/1/full.mp4\""));
        ListView works = page(mine, 0);
        assertEquals(1, works.getCount());
        works.performItemClick(works.getChildAt(0), 0, 0);
        Intent play = shadowOf(mine).getNextStartedActivity();
        assertEquals("file://" + merged, play.getDataString());
        assertEquals("video/mp4", play.getType());
        // The share icon is taken from a row built fresh through getView; the shared text must
        // carry a real file id, and the second getNextStartedActivity returning null shows only
        // one chooser was started.
        works.getAdapter().getView(0, null, works).findViewById(R.id.iv_share).performClick(); // uploads, then shares the link with its id, once
        host.run(1500);
        chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertFalse(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("fileID=null"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aSavedDraftReopensWhereItStopped() throws Exception {
        Activity dub = startDub(story(0));
        take(dub, 0);
        File record = new File(MYDUB + "myjson.txt");
        // The symbolic link points into a folder that does not exist, so writing the draft record
        // fails; the save must then show 保存失败 and still close the leave dialog.
        Files.createSymbolicLink(record.toPath(), new File("/sdcard/zalrino/gone/myjson.txt").toPath()); // a record that cannot be written
        dub.findViewById(R.id.iv_go_back).performClick();
        AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存草稿").performClick();
        host.run(500);
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        record.delete();
        // The link is replaced by empty files so the next save starts from lists with no entries,
        // and must still write the draft rather than fail on reading them.
        Files.write(record.toPath(), new byte[0]); // both lists left empty by a write cut short
        Files.write(new File(MYDUB + "myfullvideojson.txt").toPath(), new byte[0]);
        dub.findViewById(R.id.iv_go_back).performClick();
        AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存草稿").performClick();
        Activity mine = host.next(3000);
        host.run(500);
        // currentnum 1 records one finished line, and the draft row's progress bar must show the
        // same count.
        assertTrue(read(MYDUB + "myjson.txt").contains("\"currentnum\":\"1\""));
        ListView drafts = page(mine, 1);
        assertEquals(1, drafts.getCount());
        assertEquals(1, ((ProgressBar) drafts.getChildAt(0).findViewById(R.id.pb_draft)).getProgress());
        // Switching to the works tab and back through the indicator must move the pager, leaving
        // the drafts page current before its row is tapped.
        AppHost.find(mine.findViewById(R.id.ib_main_indicator), "我的作品").performClick();
        assertEquals(0, ((ViewPager) mine.findViewById(R.id.vp_main_dub)).getCurrentItem());
        AppHost.find(mine.findViewById(R.id.ib_main_indicator), "草稿箱").performClick();

        drafts.performItemClick(drafts.getChildAt(0), 0, 0);
        Activity again = host.next(3000);
        host.run(1000);
        assertEquals(DubStartDubActivity1.class, again.getClass());
        assertTrue(AppHost.texts(again).contains("播放")); // line 1 is done
        again.findViewById(R.id.iv_go_back).performClick(); // so leaving asks first
        assertFalse(again.isFinishing());
        AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续配音").performClick();
        take(again, 1);
        Activity preview = preview(again);
        assertEquals(DubPreviewActivity.class, preview.getClass());
        assertEquals(2 * samples(take()), samples(UNIT1 + "dub21421full.mp4"));

        AppHost.find(preview.getWindow().getDecorView(), "保存").performClick(); // over the empty list
        assertEquals(DubMyDubActivity.class, host.next(3000).getClass());
        assertTrue(read(MYDUB + "myfullvideojson.txt").contains("\"fullvedio\":\"dub/21/4/2/1/full.mp4\""));
        File list = new File(MYDUB + "myfullvideojson.txt");
        list.delete(); // a list that cannot be written
        // The works list is replaced by a link into the missing folder, so a second save from the
        // same preview fails; the link is deleted after the wait so it does not outlive the test,
        // and the toast and closed dialog are checked as for the draft.
        Files.createSymbolicLink(list.toPath(), new File("/sdcard/zalrino/gone/list.txt").toPath());
        AppHost.find(preview.getWindow().getDecorView(), "保存").performClick();
        host.run(500);
        list.delete();
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
