/*
 * Exercises the 趣配音 tab and the story screens through DubFlow: dubTab logs in as the given student
 * and opens the tab, and story(row) taps a unit row and expects DubStoryActivity. The tests check
 * the listed units and pull-to-refresh, the story's video stream, another user's dub with a like
 * that is carried back to the story through the activity result, and the dialog offered when the
 * user's book has no dubs. Counts such as two units and 5600 likes come from the server the app
 * talks to, reached through the syslearning.host property.
 */
package com.zalrino.dub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.king.syslearning.AppHost;
import com.king.syslearning.R;
import com.zalrino.dub.activity.DubPlayOtherDubActivity;
import com.zalrino.dub.activity.DubStartDubActivity1;
import com.zalrino.dub.fragment.DubDisplayFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** The 趣配音 tab for the logged-in user's book, a unit, another user's dub; the fallback book. */
@RunWith(RobolectricTestRunner.class)
public class DubTest extends DubFlow {

    @Test
    public void tabListsTheBooksUnitsAndPullReloadsThem() {
        View tab = dubTab("student1"); // 深圳版四年级下册
        assertTrue(AppHost.texts(host.current).containsAll(Arrays.asList("深圳版四年级下册", "Hello!", "问好")));
        ListView list = (ListView) tab.findViewById(R.id.news_listView);
        assertEquals(2, list.getCount());
        View pull = tab.findViewById(R.id.task_refreshview);
        // The pull is made of down, move by 400 px and up events on the refresh view; after a
        // one-second run the tab must show 刷新成功 and still list two units, so the reload replaces
        // the rows rather than adding to them.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
        host.run(1000);
        assertTrue(AppHost.texts(host.current).contains("刷新成功"));
        assertEquals(2, list.getCount());
    }

    @Test
    public void storyShowsTheUnitAndAnotherDubCanBeWatchedLikedSharedAndDubbed() {
        Activity story = story(1);
        assertTrue(AppHost.texts(story).containsAll(Arrays.asList("My family", "Amy shows her family photo.")));
        assertEquals(3f, ((RatingBar) story.findViewById(R.id.rb_dub_play_difficulty)).getRating(), 0);
        // The stream address is built from the syslearning.host property and port 7008; the story
        // and the other user's dub must both play this same full.mp4.
        String stream = "http://" + System.getProperty("syslearning.host") + ":7008/dub/21/4/2/2/full.mp4";
        assertEquals(stream, shadowOf((VideoView) story.findViewById(R.id.vv_dub_play)).getVideoURIString());

        story.findViewById(R.id.ll2).performClick();
        Activity other = host.next(2000);
        assertEquals(DubPlayOtherDubActivity.class, other.getClass());
        assertTrue(AppHost.texts(other).containsAll(Arrays.asList("浩浩", "5600")));
        assertEquals(stream, shadowOf((VideoView) other.findViewById(R.id.vv_dub_play)).getVideoURIString());
        // Tapping the like area must raise the count shown from 5600 to 5601 at once, without a
        // wait.
        other.findViewById(R.id.dub_cb_ll).performClick();
        assertTrue(AppHost.texts(other).contains("5601"));
        other.findViewById(R.id.btn_goshare).performClick();
        host.run(500);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.endsWith(stream));
        other.findViewById(R.id.btn_godub).performClick();
        Activity dub = host.next(2000);
        assertEquals(DubStartDubActivity1.class, dub.getClass());
        // The dub screen opened from another user's dub must get position 1, the row the story
        // came from.
        assertEquals(1, dub.getIntent().getIntExtra("position", -1));

        other.findViewById(R.id.iv_go_back).performClick(); // the like goes back to the story
        // The result is handed to the story by receiveResult with the code and intent set by the
        // other dub's screen when it went back; the story's count must then read 5601.
        shadowOf(story).receiveResult(new Intent(story, DubPlayOtherDubActivity.class), shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
        assertEquals("5601", ((TextView) story.findViewById(R.id.tv_dub_play_number2)).getText().toString());
    }

    @Test
    public void aBookWithoutDubsOffersTheFallbackBook() {
        View tab = dubTab("student2"); // 深圳版三年级上册: none made
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前深圳版三年级上册正在制作当中，试试深圳版四年级下册。", shadowOf(ask).getMessage().toString());
        // Declining must hide the tab and leave its list empty.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // no: back to the task tab, nothing listed
        host.run(300);
        assertEquals(0, ((ListView) tab.findViewById(R.id.news_listView)).getCount());
        assertFalse(tab.isShown());

        // Opening the tab again must ask again, since nothing was chosen; accepting loads the
        // fallback book's two units.
        host.current.findViewById(R.id.ll_main_qpy).performClick();
        host.run(1500);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // yes: the fallback book
        host.run(300);
        assertEquals(2, ((ListView) tabView().findViewById(R.id.news_listView)).getCount());
        assertTrue(AppHost.texts(host.current).containsAll(Arrays.asList("深圳版四年级下册", "Hello!")));

        // Resetting clears the recorded dialog, so the null check after the third visit proves no
        // dialog appeared then.
        ShadowAlertDialog.reset(); // chosen once: later visits list it without asking
        host.current.findViewById(R.id.ll_main_renwu).performClick();
        host.current.findViewById(R.id.ll_main_qpy).performClick();
        host.run(1500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, ((ListView) tabView().findViewById(R.id.news_listView)).getCount());
        // Counting DubDisplayFragment instances in the fragment manager after switching tabs
        // checks that visits do not pile up fragments.
        int tabs = 0; // each visit's tab takes the last one's place
        for (Fragment f : ((FragmentActivity) host.current).getSupportFragmentManager().getFragments()) {
            tabs += f instanceof DubDisplayFragment ? 1 : 0;
        }
        assertEquals(1, tabs);
    }
}
