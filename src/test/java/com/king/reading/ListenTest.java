/*
 * Drives the listen tab end to end with the shared ReadingSteps helpers. After the first course is
 * installed and opened, the test ticks the second unit's checkbox in the expandable list, which
 * reveals the play button. It then plays for eight simulated seconds and compares the recorded
 * sound paths. Tapping the mode label flips a stored preference, and a second run must wrap back
 * to the first page's sound after the last one.
 */
package com.king.reading;

import static org.junit.Assert.*;

import android.widget.ExpandableListView;
import android.widget.TextView;

import com.king.reading.activity.MainActivity2;
import com.king.reading.util.Utils;
import com.king.syslearning.AppHost;
import com.king.syslearning.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Tab 听力: a ticked unit's page sounds in order, once or in a loop as the mode says. */
@RunWith(RobolectricTestRunner.class)
public class ListenTest {

    @Test
    public void tickedUnitPlaysItsPagesOnceThenInALoop() throws Exception {
        AppHost host = new AppHost();
        MainActivity2 m = ReadingSteps.course(host);
        m.findViewById(R.id.relativeLayout_listen).performClick();
        host.run(500);
        assertFalse(m.findViewById(R.id.ib_listen_play).isShown()); // nothing ticked yet
        ExpandableListView list = (ExpandableListView) m.findViewById(R.id.el_listen_content);
        // Group 1 is the second unit. Its flat position is turned into an index among the visible
        // rows, so this works only while that group row is on screen.
        int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));
        list.getChildAt(pos - list.getFirstVisiblePosition()).findViewById(R.id.iv_ck_stair_checkbox).performClick();
        host.run(300);
        assertTrue(m.findViewById(R.id.ib_listen_play).isShown());

        m.findViewById(R.id.ib_listen_play).performClick();
        ReadingSteps.play(host, 8000);
        // ReadingTest.course cuts each absolute path down to what follows "Course1/", so only the
        // page-relative names are compared: pages 3 and 4 of the section.
        assertEquals(Arrays.asList("page003/001.mp3", "page004/001.mp3", "page004/002.mp3"), ReadingTest.course(ReadingSteps.played));
        // The single pass leaves the play button's tag at 0; the looping run below expects 1.
        assertEquals(0, m.findViewById(R.id.ib_listen_play).getTag());

        TextView mode = (TextView) m.findViewById(R.id.tv_listen_tips);
        assertEquals("单次播放", mode.getText().toString());
        mode.performClick();
        // Tapping the label stores the boolean listenMode as true before the second run starts.
        assertTrue(Utils.sharePreGetBoolean(m, "listenMode"));
        // Clearing played here makes the four-entry prefix below count only the second run.
        ReadingSteps.played.clear();
        m.findViewById(R.id.ib_listen_play).performClick();
        ReadingSteps.play(host, 8000);
        // Eight seconds at 300 ms per sound leaves room for more than one pass. Only the first
        // four entries are checked; the fourth is the wrap back to page 3.
        assertEquals(Arrays.asList("page003/001.mp3", "page004/001.mp3", "page004/002.mp3", "page003/001.mp3"),
                ReadingTest.course(ReadingSteps.played.subList(0, 4)));
        assertEquals(1, m.findViewById(R.id.ib_listen_play).getTag());
    }
}
