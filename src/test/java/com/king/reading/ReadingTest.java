/*
 * Opens the reading screen from the course's section list, then checks its pages, one hotspot's
 * sound and the play-all run. Setup and simulated time come from ReadingSteps. ReadingSteps.played
 * collects every data source handed to the media shadow. course() trims those absolute paths to
 * the part after "Course1/", so they can be compared as literals.
 */
package com.king.reading;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;

import com.king.reading.activity.MainActivity2;
import com.king.reading.activity.ReadingActivity;
import com.king.reading.widget.PageLayout;
import com.king.reading.widget.ReadingViewPager;
import com.king.syslearning.AppHost;
import com.king.syslearning.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Tab 点读: a section's pages, a tapped hotspot's sound, "play all" reading each hotspot and turning the pages. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    @Test
    public void tappedHotspotPlaysItsSoundAndPlayAllReadsOnToTheLastPage() throws Exception {
        AppHost host = new AppHost();
        MainActivity2 m = ReadingSteps.course(host);
        // Child 0 of group 1 is the first section of the second unit, which the title assertion
        // below names.
        ReadingSteps.click((ExpandableListView) m.findViewById(R.id.expandableListView_content), ExpandableListView.getPackedPositionForChild(1, 0));
        Activity r = host.next(2000);
        host.run(500);
        assertEquals(ReadingActivity.class, r.getClass());
        assertEquals("Unit 2 Let's learn", ((android.widget.TextView) r.findViewById(R.id.tv_reading_title)).getText().toString());
        ReadingViewPager pager = (ReadingViewPager) r.findViewById(R.id.rvp_reading_page);
        assertEquals(4, pager.getAdapter().getCount()); // page001..page004
        // Pager items are zero-based, so item 2 is page003.
        assertEquals(2, pager.getCurrentItem()); // the section starts on page 3

        // Each page view is looked up by an id equal to its position and holds its PageLayout as
        // tag.
        PageLayout page = (PageLayout) pager.findViewById(2).getTag();
        assertEquals(1, page.getChildCount());
        View spot = page.getChildAt(0);
        // The hotspot's width must be 40% of the page width, give or take one pixel of rounding.
        assertEquals(Math.round(page.getWidth() * 0.4f), spot.getWidth(), 1); // from page003.xml
        spot.performClick();
        ReadingSteps.play(host, 500);
        assertEquals(Arrays.asList("page003/001.mp3"), course(ReadingSteps.played));

        ReadingSteps.played.clear();
        // Play-all starts from the current page, page 3, and must end on item 3, the last of the
        // four pages.
        r.findViewById(R.id.ib_reading_play).performClick();
        ReadingSteps.play(host, 5000);
        assertEquals(Arrays.asList("page003/001.mp3", "page004/001.mp3", "page004/002.mp3"), course(ReadingSteps.played));
        assertEquals(3, pager.getCurrentItem());
        assertEquals(false, r.findViewById(R.id.ib_reading_play).getTag()); // stopped after the last page
    }

    static java.util.List<String> course(java.util.List<String> paths) {
        java.util.List<String> out = new java.util.ArrayList<String>();
        for (String p : paths) {
            // indexOf gives the start of "Course1/", and adding its 8 characters keeps the rest;
            // for example, ".../Course1/page003/001.mp3" becomes "page003/001.mp3". A path without
            // the marker gets -1 + 8, so its first 7 characters are dropped instead of an error.
            out.add(p.substring(p.indexOf("Course1/") + 8));
        }
        return out;
    }
}
