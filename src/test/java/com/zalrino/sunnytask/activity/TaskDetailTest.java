/*
 * Tests S_TaskDetailActivity on task st-0002 through its choice pages, saving answers, practice
 * grading, network changes and submission. Before each test, the stub server is restarted, the
 * screen's static listener list is cleared and the student logs in. Each test then calls open with
 * a type and an id. page builds a pager page at a fixed 480×1600 size. click taps a cell of one of
 * the page's grids. Saves are checked by polling the server's GetStuTaskDetails with waitSaved and
 * saved.
 */
package com.zalrino.sunnytask.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.king.syslearning.AppHost;
import com.king.syslearning.R;
import com.zalrino.sunnytask.widgets.OnViewPagerListioner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Doing homework (st-0002 holds every model) with the choice question pages, saving and submitting. */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest {

    private final AppHost host = new AppHost();
    /**
     * The task screen opened most recently; every call to open replaces it.
     */
    private Activity task;

    @Before
    public void freshServerAndLogin() throws java.io.IOException {
        server.StubServer.stop(); // st-0002 may have been answered or submitted by an earlier test
        server.StubServer.start();
        S_TaskDetailActivity.viewPagerListionerList.clear(); // what onDestroy of an earlier page did
        Activity login = host.open(new Intent(RuntimeEnvironment.getApplication(), S_LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_account)).setText("student1");
        ((EditText) login.findViewById(R.id.et_password)).setText("abc123");
        // Lets the login screen settle before the button is clicked.
        host.run(100);
        login.findViewById(R.id.btn_login).performClick();
        Intent main = null;
        // Waits up to 50 steps of 100 ms for the main screen to be started.
        for (int i = 0; i < 50 && main == null; i++) {
            host.run(100);
            main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(S_MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void answerAChoiceItIsSavedThenSubmitOpensTheReport() throws java.io.IOException {
        open("StuDoWork", "st-0002");
        View m4 = page(5, "6、听音选图(6/22)");
        // Options are zero-based, but answers are saved one-based: option 2 is saved as "3".
        click(grids(m4).get(0), 2);
        assertEquals("3", waitSaved("q04a", "3").get("Answer").getAsString());
        assertEquals(0, saved("q04a").get("IsRight").getAsInt());

        View submit = task.findViewById(R.id.item_homework_public_resultbtn);
        // The submit button stays invisible until the last page, index 21 of the 22 pages, is
        // shown.
        assertEquals(View.INVISIBLE, submit.getVisibility());
        ((android.support.v4.view.ViewPager) task.findViewById(R.id.jazzy_pager)).setCurrentItem(21, false);
        host.run(300);
        assertEquals(View.VISIBLE, submit.getVisibility());
        View d1 = page(21, "22、看图说话(22/22)");
        // Tapping 答案 shows the answer view; the 题目 switch back must then exist.
        AppHost.find(d1, "答案").performClick();
        assertNotNull(AppHost.find(d1, "题目"));
        submit.performClick();
        host.run(100);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Since most questions are unanswered, the dialog warns that the work is not finished.
        assertNotNull(AppHost.find(dialog, "作业还没做完哦\n把剩下做完再提交吧"));
        AppHost.find(dialog, "不，我要提交").performClick();
        // The report screen opens only after the forced submit.
        assertEquals(S_TaskReportActivity.class, host.next(5000).getClass());
        server.StubServer.stop(); // leave st-0002 unsubmitted for other tests
        server.StubServer.start();
    }

    @Test
    public void aNetworkChangeOnADeviceWithoutMobileDataKeepsTheTaskOpen() {
        open("StuDoWork", "st-0002");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no mobile network info, the connectivity broadcast must not close the task.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.run(100);
        assertFalse(task.isFinishing());
        page(5, "6、听音选图(6/22)");
    }

    @Test
    public void aTaskLeftForWantOfANetworkLeavesNoPagesToTheNextTask() {
        open("StuDoWork", "st-0002");
        ((android.support.v4.view.ViewPager) task.findViewById(R.id.jazzy_pager)).setCurrentItem(5, false);
        host.run(300); // the first pages leave the pager, kept for a return
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original infos are kept so they can be restored before the next screen opens.
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI), mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.run(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 退出
        host.run(100);
        assertTrue(task.isFinishing());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        open("GetQuestionInfo", "q15a");
        // A single-question screen must count one page, "(1/1)", and none carried over from
        // st-0002.
        assertNotNull(AppHost.find(page(0, null), v -> v instanceof TextView && ((TextView) v).getText().toString().endsWith("(1/1)")));
    }

    @Test
    public void singleChoicePagesSaveTheTappedOptionAndAreDoneOnceTheSaveReturns() {
        open("StuDoWork", "st-0002");
        // page, question, option tapped, right
        Object[][] cases = {{5, "q04a", 1, 0}, {7, "q06a", 0, 0}, {8, "q07a", 0, 1}, {13, "q12a", 0, 1},
                {14, "q13a", 1, 1}, {15, "q14a", 2, 0}, {16, "q15a", 1, 1}};
        for (Object[] c : cases) {
            // Each case checks that the page is not done before the tap.
            final View p = page((Integer) c[0], null);
            assertFalse(holder(p).onResult());
            click(grids(p).get(0), (Integer) c[2]);
            // In the answering mode the right-or-wrong panel stays hidden after a tap.
            assertEquals(View.INVISIBLE, p.findViewById(R.id.relativeLayout_result).getVisibility());
            // The expected answer is the option plus one; for example, case {5, "q04a", 1, 0}
            // expects "2".
            assertEquals("" + ((Integer) c[2] + 1), waitSaved((String) c[1], "" + ((Integer) c[2] + 1)).get("Answer").getAsString());
            // The page counts as done only once the save has returned.
            waitUntil(() -> holder(p).onResult());
            assertEquals(c[3], saved((String) c[1]).get("IsRight").getAsInt());
        }
        // reopened, a saved answer counts as done and stays changeable
        task.findViewById(R.id.item_homework_public_layout_backimg).performClick();
        // Reopening reads the saved answers back from the server.
        open("StuDoWork", "st-0002");
        View m6 = page(7, null);
        assertTrue(holder(m6).onResult());
        // Option 1 replaces the earlier option 0, and q06a is then saved as "2" and right.
        click(grids(m6).get(0), 1);
        assertEquals("2", waitSaved("q06a", "2").get("Answer").getAsString());
        assertEquals(1, saved("q06a").get("IsRight").getAsInt());
    }

    @Test
    public void multiQuestionPagesSaveEachSubQuestionAndAreDoneWhenAllAre() {
        open("StuDoWork", "st-0002");
        // page, sub-questions, option tapped in each, right
        Object[][] cases = {{6, new String[]{"q05a", "q05b"}, new int[]{0, 1}, new int[]{1, 0}},
                {11, new String[]{"q10a", "q10b"}, new int[]{1, 0}, new int[]{1, 1}},
                {19, new String[]{"q18a", "q18b"}, new int[]{1, 1}, new int[]{0, 1}},
                {20, new String[]{"q19a", "q19b"}, new int[]{1, 1}, new int[]{1, 0}}};
        for (Object[] c : cases) {
            View p = page((Integer) c[0], null);
            String[] ids = (String[]) c[1];
            for (int k = 0; k < ids.length; k++) {
                assertFalse(holder(p).onResult());
                // Each sub-question has no stored answer until its own row is tapped.
                assertNull(saved(ids[k]));
                // The page is fetched again before each tap, so the click goes to the view the
                // pager now holds.
                click(grids(page((Integer) c[0], null)).get(k), ((int[]) c[2])[k]);
                String answer = "" + (((int[]) c[2])[k] + 1);
                assertEquals(answer, waitSaved(ids[k], answer).get("Answer").getAsString());
                assertEquals(((int[]) c[3])[k], saved(ids[k]).get("IsRight").getAsInt());
            }
            // The page counts as done only after every sub-question is saved.
            assertTrue(holder(p).onResult());
        }
    }

    @Test
    public void practiceShowsRightOrWrongForTheFirstTapOnly() {
        // A single question opens this way; the page then grades locally
        Object[][] cases = {{"q15a", 0, "正确答案：B"}, {"q13a", 1, "回答正确"}, {"q07a", 1, "正确答案：√"},
                {"q12a", 0, "回答正确"}, {"q06a", 2, "正确答案：B"}};
        for (Object[] c : cases) {
            open("GetQuestionInfo", (String) c[0]);
            View p = page(0, null);
            TextView result = (TextView) p.findViewById(R.id.item_homework_score_type4_score_text);
            assertEquals(View.INVISIBLE, p.findViewById(R.id.relativeLayout_result).getVisibility());
            click(grids(p).get(0), (Integer) c[1]);
            assertEquals(View.VISIBLE, p.findViewById(R.id.relativeLayout_result).getVisibility());
            assertEquals(c[2], result.getText().toString());
            // The second tap picks a different option: 0 becomes 1, while 1 and 2 become 0. The
            // result text must not change.
            click(grids(page(0, null)).get(0), 1 - Math.min(1, (Integer) c[1]));
            assertEquals(c[2], result.getText().toString());
            task.findViewById(R.id.item_homework_public_layout_backimg).performClick();
        }
        // a multi-question page shows the result once every row is picked
        open("GetQuestionInfo", "q05a");
        View m5 = page(0, null);
        TextView result = (TextView) m5.findViewById(R.id.item_homework_score_type4_score_text);
        // With only the first row picked, the result panel stays hidden.
        click(grids(m5).get(0), 0);
        assertEquals(View.INVISIBLE, m5.findViewById(R.id.relativeLayout_result).getVisibility());
        click(grids(page(0, null)).get(1), 0);
        assertEquals(View.VISIBLE, m5.findViewById(R.id.relativeLayout_result).getVisibility());
        assertEquals("正确答案:1.A 2.C ", result.getText().toString());
    }

    private void open(String type, String id) {
        task = host.open(new Intent(RuntimeEnvironment.getApplication(), S_TaskDetailActivity.class)
                .putExtra("id", id).putExtra("type", type));
        // Waits until the questions have loaded and the pager has an adapter.
        waitUntil(() -> ((android.support.v4.view.ViewPager) task.findViewById(R.id.jazzy_pager)).getAdapter() != null);
    }

    /** Builds page i through the screen's own adapter and lays it out (title checked when given). */
    private View page(int i, String title) {
        ViewGroup pager = (ViewGroup) task.findViewById(R.id.jazzy_pager);
        // Attached pages carry their position as their view id; a missing page is built through
        // instantiateItem.
        View v = pager.findViewById(i);
        if (v == null) {
            v = (View) ((android.support.v4.view.ViewPager) pager).getAdapter().instantiateItem(pager, i);
        }
        // A fixed exact size gives grids and cells real bounds, so getChildAt finds the cells.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 1600);
        host.run(50);
        if (title != null) {
            assertNotNull(AppHost.find(v, title));
        }
        return v;
    }

    private static OnViewPagerListioner holder(View page) {
        return (OnViewPagerListioner) page.getTag();
    }

    /**
     * Collects GridViews depth-first in child order, so index k is the kth grid in layout order.
     */
    private static List<GridView> grids(View v) {
        List<GridView> out = new ArrayList<GridView>();
        if (v instanceof GridView) {
            out.add((GridView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(grids(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    private void click(GridView grid, int option) {
        View cell = grid.getChildAt(option);
        // Grids with an item listener get an item click whose position and id are both the option;
        // otherwise the cell's own click handler runs.
        if (grid.getOnItemClickListener() != null) {
            grid.performItemClick(cell, option, option);
        } else {
            cell.performClick();
        }
        host.run(50);
    }

    private void waitUntil(java.util.function.BooleanSupplier done) {
        // Polls up to 100 times with 30 ms runs, then fails if the condition still does not hold.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            host.run(30);
        }
        assertTrue(done.getAsBoolean());
    }

    private JsonObject waitSaved(String questionId, String answer) {
        // Keeps polling until the stored answer equals the expected one, so an earlier answer
        // still stored does not pass.
        waitUntil(() -> saved(questionId) != null && answer.equals(saved(questionId).get("Answer").getAsString()));
        return saved(questionId);
    }

    /** The answer the server stand-in now holds for a question of st-0002 (null if none). */
    private static JsonObject saved(String questionId) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("syslearning.host")
                    + ":5050/SunnyTask/Api/StudentTask/GetStuTaskDetails").openConnection();
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) {
                o.write("StuTaskID=st-0002".getBytes("UTF-8"));
            }
            JsonObject r = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
            for (JsonElement q : r.getAsJsonArray("Data")) {
                if (questionId.equals(q.getAsJsonObject().get("QuestionID").getAsString())) {
                    // Returns the StuAnswer object of the question, or null when it has none.
                    return q.getAsJsonObject().has("StuAnswer") ? q.getAsJsonObject().getAsJsonObject("StuAnswer") : null;
                }
            }
            return null;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
