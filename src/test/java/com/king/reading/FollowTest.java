/*
 * Robolectric tests of follow-reading. Starting from a course opened through ReadingSteps, follow
 * opens the first follow item's screen. The tests press record, playback, mode and play-all
 * buttons on ListView rows and advance time with ReadingSteps.play. They then check the row texts,
 * the scores saved through FollowProcess and the audio paths collected in ReadingSteps.played. The
 * microphone stub set by ReadingSteps.mic is turned off after each test.
 */
package com.king.reading;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.king.reading.activity.FollowActivity;
import com.king.reading.activity.MainActivity2;
import com.king.reading.dao.FollowProcess;
import com.king.reading.data.Follow;
import com.king.reading.util.Configure;
import com.king.syslearning.AppHost;
import com.king.syslearning.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Follow-reading: a sentence recorded and scored, the score shown as stars or a number, kept for the next visit; play all. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {

    @After
    public void micOff() {
        // Runs after every test, so a stub set by one test does not carry into the next.
        ReadingSteps.micOff();
    }

    static Activity follow(AppHost host, MainActivity2 m) {
        // Picks learning entry 0, then the first follow item, which must open FollowActivity
        // within host.next(2000).
        ReadingSteps.learn(host, m, 0);
        GridView g = (GridView) m.findViewById(R.id.gv_tc_follow_content);
        g.performItemClick(g.getChildAt(0), 0, 0);
        Activity f = host.next(2000);
        host.run(500);
        assertEquals(FollowActivity.class, f.getClass());
        return f;
    }

    static View row(Activity f, int i) {
        // getChildAt counts only rows that are laid out, so the index refers to a visible row.
        return ((ListView) f.findViewById(R.id.lv_follow_content)).getChildAt(i);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void sentenceIsScoredAndItsScoreKeptForTheNextVisit() throws Exception {
        AppHost host = new AppHost();
        MainActivity2 m = ReadingSteps.course(host);
        ReadingSteps.mic(500); // "Hello!": two syllables
        Activity f = follow(host, m);
        assertEquals("Hello!", text(row(f, 0), R.id.tv_ilfc_text));
        // isShown is false as well when any parent is hidden.
        assertFalse(row(f, 0).findViewById(R.id.crb_ilfc_score).isShown()); // not scored yet

        row(f, 0).findViewById(R.id.pb_ilfc_record).performClick();
        ReadingSteps.play(host, 4500); // records 3 s, then the evaluation
        // The recording count reads 1 after one recording.
        assertEquals("1", text(row(f, 0), R.id.tv_ilfc_record));
        assertTrue(row(f, 0).findViewById(R.id.crb_ilfc_score).isShown()); // stars by default
        f.findViewById(R.id.tv_follow_mode).performClick(); // numbers instead
        host.run(200);
        assertEquals("100", text(row(f, 0), R.id.tv_ilfc_score));
        assertEquals("分数", text(row(f, 0), R.id.tv_ilfc_scoreTitle));
        // The saved record, looked up with the same keys that name the recording file, holds 100;
        // floats are compared within 0.01.
        assertEquals(100f, new FollowProcess(f).get(1, "753204225", 1).getScore(), 0.01);

        ReadingSteps.played.clear();
        row(f, 0).findViewById(R.id.pb_ilfc_playback).performClick(); // the recording played back
        ReadingSteps.play(host, 500);
        // Playback uses the recording file under the course's record folder, not the reference
        // audio.
        assertTrue(ReadingSteps.played.get(ReadingSteps.played.size() - 1).endsWith("Course1/record/753204225_1_1.wav"));

        f.findViewById(R.id.ib_follow_back).performClick();
        MainActivity2 again = (MainActivity2) host.next(2000);
        host.run(500);
        Activity f2 = follow(host, again);
        // After leaving and coming back, the stored score and count are shown again, while the
        // second sentence, never recorded, has no score block.
        assertEquals("100", text(row(f2, 0), R.id.tv_ilfc_score));
        assertEquals("1", text(row(f2, 0), R.id.tv_ilfc_record));
        assertFalse(row(f2, 1).findViewById(R.id.ll_ilfc_score).isShown());
    }

    @Test
    public void playAllPlaysRecordsAndScoresEachSentenceInTurn() throws Exception {
        AppHost host = new AppHost();
        MainActivity2 m = ReadingSteps.course(host);
        ReadingSteps.mic(700);
        Activity f = follow(host, m);
        ReadingSteps.played.clear();
        f.findViewById(R.id.ib_follow_playAll).performClick();
        assertEquals("全部暂停", text(f.getWindow().getDecorView(), R.id.tv_follow_playAll));
        // Up to 30 rounds of 500 ms, stopping as soon as the label returns to sequential play.
        for (int i = 0; i < 30 && !"顺序播放".equals(text(f.getWindow().getDecorView(), R.id.tv_follow_playAll)); i++) {
            ReadingSteps.play(host, 500);
        }
        assertEquals("顺序播放", text(f.getWindow().getDecorView(), R.id.tv_follow_playAll)); // back after the last sentence
        List<String> p = ReadingTest.course(ReadingSteps.played);
        // The order of the three reference files in the played list shows the sentences were
        // played one after another.
        assertTrue(p.indexOf("1/1/1/01.mp3") < p.indexOf("1/1/1/02.mp3"));
        assertTrue(p.indexOf("1/1/1/02.mp3") < p.indexOf("1/1/1/03.mp3"));
        for (int sort = 1; sort <= 3; sort++) {
            Follow saved = new FollowProcess(f).get(1, "753204225", sort);
            // Each sentence was played once and scored above zero during the single run.
            assertEquals(1, saved.getPlayCount());
            assertTrue(saved.getScore() > 0);
        }

        f.findViewById(R.id.ib_follow_back).performClick(); // a unit whose sentences can't be read
        MainActivity2 again = (MainActivity2) host.next(2000);
        host.run(500);
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(java.nio.file.Paths.get(Configure.folder_Res))) {
            // Deleting every follow.json leaves the reopened unit with no sentences to read.
            files.filter(x -> x.endsWith("follow.json")).forEach(x -> x.toFile().delete());
        }
        Activity empty = follow(host, again);
        empty.findViewById(R.id.ib_follow_playAll).performClick();
        host.run(500);
        // Play all with nothing to play leaves the label at sequential play.
        assertEquals("顺序播放", text(empty.getWindow().getDecorView(), R.id.tv_follow_playAll));
    }
}
