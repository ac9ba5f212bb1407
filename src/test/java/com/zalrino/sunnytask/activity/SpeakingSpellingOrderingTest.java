/*
 * Drives the real login and then S_TaskDetailActivity on task st-0002 under Robolectric, to
 * exercise the recording, letter-keyboard and ordering question pages. Each test starts with
 * openTask, which restarts the stub server, logs in and opens the task screen. Next, page turns
 * the pager to a page chosen by its question model. Then tap, until and settle drive that page
 * while advancing the main looper together with the AppHost clock. Results are read back from the
 * server over HTTP through saved and post, not from the screen. Each opened controller is recorded
 * in screens so that close can end them after every test.
 */
package com.zalrino.sunnytask.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.king.syslearning.AppHost;
import com.king.syslearning.R;
import com.zalrino.sunnytask.myview.JazzyViewPager;
import com.zalrino.sunnytask.widgets.OnViewPagerListioner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Scanner;

/** Speaking, spelling and ordering questions of st-0002, then its details and redo. */
@RunWith(RobolectricTestRunner.class)
public class SpeakingSpellingOrderingTest {

    /**
     * Helper that runs the app clock; open stores the newest screen in its current field, and
     * openTask builds the task intent from that screen.
     */
    private final AppHost host = new AppHost();

    /**
     * Controllers of every screen opened by open, newest first because open inserts at index 0, so
     * close tears down the latest screens first.
     */
    private final java.util.List<ActivityController<? extends Activity>> screens = new java.util.ArrayList<>();

    @After
    public void close() {
        // Clearing the property leaves the next test with a silent microphone, which the silence
        // test depends on.
        System.clearProperty("syslearning.mic");
        for (ActivityController<? extends Activity> c : screens) {
            // A task page that is still open is closed with its own back button through leave; any
            // other screen that is not yet destroyed is driven through pause, stop and destroy.
            if (c.get() instanceof S_TaskDetailActivity && !c.get().isFinishing()) leave(c.get());
            else if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    @Test
    public void speakingWordsAndDialogueAreRecordedScoredAndSaved() throws Exception {
        // toneWav(0.6) gives 0.3 s of silence, 0.6 s of tone and 0.3 s of silence, so the
        // recording holds a clear voice.
        System.setProperty("syslearning.mic", toneWav(0.6).getPath());
        Activity detail = openTask("StuDoWork");
        View m1 = page(detail, "M1", 0);
        // The record-times label shows "1" after the first recording and "√" after the second, so
        // each loop pass waits for its own value.
        for (String left : new String[]{"1", "√"}) { // Round 2: play the model, record, score, save
            m1.findViewById(R.id.imageButton_record).performClick();
            until(() -> left.equals(text(m1, R.id.textView_record_times)), 15000);
        }
        // The score is parsed from the label, so it has to be a plain integer; the saved StuScore
        // must equal it.
        int score = Integer.parseInt(text(m1, R.id.textView_current_score));
        assertTrue(score >= 60);
        JSONObject apple = saved("q01a");
        assertEquals(2, apple.getJSONArray("ReadRecordList").length());
        assertEquals(score, apple.getJSONObject("StuAnswer").getInt("StuScore"));

        View m2 = page(detail, "M2", 0);
        m2.findViewById(R.id.m2_btn_play).performClick(); // each line played, then recorded, then the next
        // Waits up to 25 s for digits followed by 分, which appears only after every line of the
        // dialogue is played and recorded.
        until(() -> text(m2, R.id.m2_tv_score_result).matches("\\d+分"), 25000);
        JSONObject dialogue = saved("q02");
        assertEquals(1, dialogue.getJSONArray("ReadRecordList").length());
        assertNotNull(saved("q02b").getJSONObject("StuAnswer").getString("Answer"));
        assertFalse(((OnViewPagerListioner) m2.getTag()).onResult()); // one pass of Round 2: not done yet
    }

    @Test
    public void spellingWithTheLetterKeyboardsIsSavedPerBlank() throws Exception {
        Activity detail = openTask("StuDoWork");
        View cat = page(detail, "M3", 0);
        // Each letter is tapped by finding the keyboard cell that shows it and clicking that
        // cell's keyboard_ll.
        for (String k : new String[]{"c", "a", "t"}) tap(cat, R.id.gv_keyboard, k, R.id.keyboard_ll);
        View m11 = page(detail, "M11", 0);
        // The blank "( 1 )" is selected first, so the typed letters go into that blank.
        tap(m11, R.id.gv_input, "( 1 )", R.id.m11_input_ll);
        for (String k : new String[]{"d", "o", "g"}) tap(m11, R.id.gv_keyboard, k, R.id.keyboard_ll);
        assertTrue(AppHost.texts(m11).contains("m")); // the whole keyboard is on screen
        View m17 = page(detail, "M17", 0);
        tap(m17, R.id.gv_keyboard, "A", R.id.keyboard_ll);
        // Gives the page's saves time to reach the server before saved reads them back.
        settle(500);
        assertAnswer("q03a", "cat", 1);
        assertAnswer("q11a", "dog", 1);
        assertAnswer("q17a", "A", 1);
        assertTrue(((OnViewPagerListioner) cat.getTag()).onResult());
    }

    @Test
    public void orderingPicturesAndSentencesIsSavedPerSlot() throws Exception {
        Activity detail = openTask("StuDoWork");
        View m8 = page(detail, "M8", 0); // slots want pictures 2, 1, 3
        for (String p : new String[]{"2", "1", "3"}) tap(m8, R.id.m8_gv_image, p, R.id.m8_l1);
        View m9 = page(detail, "M9", 0); // slots want sentences 1, 3, 2
        for (String p : new String[]{"1", "3", "2"}) tap(m9, R.id.m9_lv, p, R.id.m9_ll);
        View m16 = page(detail, "M16", 0); // sentence 1 is picture 2, sentence 2 picture 1: swapped here
        for (String p : new String[]{"1", "2"}) tap(m16, R.id.m16_gv_image, p, R.id.m16_ll);
        settle(500);
        assertAnswer("q08b", "2", 1); // the slot of q08b holds picture 2
        assertAnswer("q08c", "3", 1);
        assertAnswer("q09c", "3", 1);
        // Because of the swap, both sentences are saved with IsRight 0.
        assertEquals(0, saved("q16a").getJSONObject("StuAnswer").getInt("IsRight"));
        assertEquals(0, saved("q16b").getJSONObject("StuAnswer").getInt("IsRight"));
        assertTrue(((OnViewPagerListioner) m8.getTag()).onResult()); // every slot saved: done
    }

    @Test
    public void submittedTaskShowsItsAnswersAndRedoesTheWrongOnes() throws Exception {
        Activity detail = openTask("StuDoWork");
        View cat = page(detail, "M3", 0);
        for (String k : new String[]{"c", "a", "t"}) tap(cat, R.id.gv_keyboard, k, R.id.keyboard_ll);
        page(detail, "D1", 0); // the last page holds the submit button
        // Only "cat" was answered, so submitting raises the unfinished-work dialog, and its
        // submit-anyway button is clicked.
        detail.findViewById(R.id.item_homework_public_resultbtn).performClick();
        settle(200);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        AppHost.find(ask.getWindow().getDecorView(), "不，我要提交").performClick();
        Activity report = follow();
        assertEquals(S_TaskReportActivity.class, report.getClass());

        report.findViewById(R.id.mywork_detail).performClick();
        Activity details = follow();
        View shown = page(details, "M3", 0);
        assertEquals("恭喜你,答对了~", text(shown, R.id.item_homework_score_type4_score_text));
        // In the details view the keyboard is hidden, so the answer cannot be changed.
        assertEquals(View.GONE, shown.findViewById(R.id.gv_keyboard).getVisibility());
        // Leaves the details screen so that the report is the screen in front again.
        leave(details);

        report.findViewById(R.id.dieout).performClick();
        Activity redo = follow();
        View dog = page(redo, "M3", 0); // cat was right: only dog is to be redone
        for (String k : new String[]{"d", "o", "g"}) tap(dog, R.id.gv_keyboard, k, R.id.keyboard_ll);
        settle(500);
        // q08a was never answered, so it is still wrong; q03b was just redone correctly, so it is
        // no longer listed.
        String wrong = post("GetStuWrongQuestions", "StuTaskID=st-0002");
        assertFalse(wrong.contains("\"q03b\""));
        assertTrue(wrong.contains("\"q08a\""));
    }

    @Test
    public void silenceIsNotScoredAndAPartlySpelledWordIsNotSaved() throws Exception {
        Activity detail = openTask("StuDoWork"); // no syslearning.mic: the microphone hears nothing
        // nth 1 picks the second M1 page in sorted order.
        View banana = page(detail, "M1", 1);
        banana.findViewById(R.id.imageButton_record).performClick();
        until(() -> "没有听到声音，请大声跟读".equals(ShadowToast.getTextOfLatestToast()), 15000);
        // With nothing heard, no recording list is stored.
        assertFalse(saved("q01b").has("ReadRecordList"));

        View dog = page(detail, "M3", 1);
        // Only two of the three letters of "dog" are typed, so no answer is saved and the task
        // does not count as complete.
        for (String k : new String[]{"d", "o"}) tap(dog, R.id.gv_keyboard, k, R.id.keyboard_ll);
        settle(500);
        assertFalse(saved("q03b").has("StuAnswer"));
        assertFalse(((S_TaskDetailActivity) detail).isComlpleed());

        View cat = page(detail, "M3", 0); // a wrong spelling is saved as wrong
        for (String k : new String[]{"c", "u", "t"}) tap(cat, R.id.gv_keyboard, k, R.id.keyboard_ll);
        settle(500);
        // A full but wrong spelling is saved with IsRight 0.
        assertAnswer("q03a", "cut", 0);
    }

    // ---- helpers: the real login, then the task page as S_TaskFragment opens it ----

    private Activity openTask(String type) throws Exception {
        server.StubServer.stop(); // begin from the data file: st-0002 not yet submitted
        server.StubServer.start();
        // Every media source is reported as 1000 ms long with no preparation delay, so each player
        // completes after one second of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity login = open(new Intent(RuntimeEnvironment.getApplication(), S_LoginActivity.class)); // as the start leads to it
        ((EditText) login.findViewById(R.id.et_account)).setText("student1");
        ((EditText) login.findViewById(R.id.et_password)).setText("abc123");
        login.findViewById(R.id.btn_login).performClick();
        Intent main = null;
        // Polls for up to 50 steps of 100 ms until the login screen starts its next screen.
        for (int i = 0; i < 50 && main == null; i++) {
            host.run(100);
            main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(S_MainActivity.class.getName(), main.getComponent().getClassName()); // logged in
        ShadowChoreographer.setPaused(true); // frames (the pages' endless hint animations) only as the clock moves
        // The id extra picks the student task and the type extra picks the mode; StuDoWork is the
        // answering mode.
        return open(new Intent(host.current, S_TaskDetailActivity.class).putExtra("id", "st-0002").putExtra("type", type));
    }

    /** Turns the pager to the nth page of this question model (in the order the screen sorted them), and returns its view. */
    private View page(Activity detail, String model, int nth) {
        // Until the adapter is set, SortquestionList may not be filled.
        JazzyViewPager pager = (JazzyViewPager) detail.findViewById(R.id.jazzy_pager);
        until(() -> pager.getAdapter() != null, 10000); // the questions are loaded
        java.util.List<com.zalrino.sunnytask.bean.Question> pages = ((S_TaskDetailActivity) detail).SortquestionList;
        for (int i = 0; i < pages.size(); i++) {
            // The post-decrement counts matches: with nth 1, the first matching page compares 1
            // with 0 and fails, leaving 0, so the second match is taken.
            if (pages.get(i).getQuestionModel().equals(model) && nth-- == 0) {
                // Jumps without a smooth scroll; settle then lets the pager attach the page.
                pager.setCurrentItem(i, false);
                settle(200);
                // The page is found by a child id equal to its position. If no child has that id,
                // the scan continues and ends in the AssertionError.
                for (int c = 0; c < pager.getChildCount(); c++) if (pager.getChildAt(c).getId() == i) return pager.getChildAt(c);
            }
        }
        throw new AssertionError("no page " + model);
    }

    /** Lets the app run for ms, its clock (players, frames, posted work) moving along. */
    private void settle(long ms) {
        // The deadline is wall-clock time, so the number of 50 ms steps depends on machine speed;
        // the loop always makes at least one step.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            host.run(50);
        } while (System.currentTimeMillis() < end);
    }

    /** Lets the app run (its players' clock too) until the condition holds. */
    private void until(java.util.function.BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        // The condition is checked before each step, so one that already holds costs no time;
        // otherwise the test fails once the wall-clock deadline passes.
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            host.run(100);
        }
    }

    /** Opens a screen as the system does, kept to be destroyed after the test. */
    private Activity open(Intent intent) {
        try {
            // setup runs create, start, resume and the first layout for the class named in the
            // intent's component.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            screens.add(0, c);
            host.current = c.get();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs until the app starts another screen, and opens it. */
    private Activity follow() {
        // Gives the current screen up to 50 rounds of 100 ms to start another one.
        for (int i = 0; i < 50; i++) {
            settle(100);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) continue;
            // Screens that finished themselves when starting the next one are destroyed before
            // that next screen opens.
            for (ActivityController<? extends Activity> c : screens) if (c.get().isFinishing() && !c.get().isDestroyed()) c.pause().stop().destroy();
            return open(next);
        }
        throw new AssertionError("no screen opened");
    }

    /** The user leaves a task page by its back button; the system then destroys it. */
    private void leave(Activity detail) {
        detail.findViewById(R.id.item_homework_public_layout_backimg).performClick();
        host.run(100);
        // Destroying here plays the part of the system ending the finished page.
        for (ActivityController<? extends Activity> c : screens) if (c.get() == detail) c.pause().stop().destroy();
    }

    /** Taps the item of a list that shows this text (pages with a timer take taps only half a second after their last save). */
    private void tap(View page, int grid, String label, int target) {
        // The 550 ms wait exceeds the half-second lock that timed pages keep after a save.
        settle(page.getTag().getClass().getSimpleName().equals("QuesType3Holder") ? 50 : 550);
        AdapterView<?> g = (AdapterView<?>) page.findViewById(grid);
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            // A fresh item view is built through the adapter rather than taken from the screen,
            // and the click goes to the target inside that view.
            View item = g.getAdapter().getView(i, null, g);
            if (AppHost.find(item, label) != null) {
                item.findViewById(target).performClick();
                settle(150);
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void assertAnswer(String qid, String answer, int right) throws Exception {
        JSONObject a = saved(qid).getJSONObject("StuAnswer");
        assertEquals(answer, a.getString("Answer"));
        assertEquals(right, a.getInt("IsRight"));
    }

    /** The question as the server now holds it in st-0002, with the student's answers. */
    private static JSONObject saved(String qid) throws Exception {
        // Returns the whole question object, so callers can test for StuAnswer or ReadRecordList
        // directly.
        JSONArray all = new JSONObject(post("GetStuTaskDetails", "StuTaskID=st-0002")).getJSONArray("Data");
        for (int i = 0; i < all.length(); i++) if (qid.equals(all.getJSONObject(i).getString("QuestionID"))) return all.getJSONObject(i);
        throw new AssertionError("no question " + qid);
    }

    private static String post(String fn, String form) throws Exception {
        // The server host comes from the syslearning.host system property and the port is fixed at
        // 5050; fn names the API method.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("syslearning.host") + ":5050/SunnyTask/Api/StudentTask/" + fn).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes("UTF-8"));
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The "\\A" delimiter makes the Scanner return the whole body as a single token.
            return s.useDelimiter("\\A").next();
        }
    }

    /** A WAV of 0.3 s silence, a 440 Hz tone of the given seconds, 0.3 s silence (16 kHz mono). */
    private static File toneWav(double seconds) throws Exception {
        // With seconds 0.6: n = 1.2 × 16000 = 19200 samples, which is 38400 data bytes after the
        // 44-byte header.
        int rate = 16000, n = (int) ((0.6 + seconds) * rate);
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        // RIFF size is 36 plus the data bytes; the fmt chunk is 16 bytes with PCM format 1, one
        // channel, byte rate 2 × rate, block align 2 and 16 bits per sample.
        b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(2 * rate).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * n);
        for (int i = 0; i < n; i++) {
            // For 0.6 s the tone spans samples 4800 up to, but not including, 14400.
            boolean on = i >= 0.3 * rate && i < (0.3 + seconds) * rate;
            // The peak amplitude of 8000 stays well within the 16-bit range.
            b.putShort((short) (on ? 8000 * Math.sin(2 * Math.PI * 440 * i / rate) : 0));
        }
        File f = File.createTempFile("mic", ".wav");
        FileOutputStream out = new FileOutputStream(f);
        out.write(b.array());
        out.close();
        return f;
    }
}
