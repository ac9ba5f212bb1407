/*
 * Exercises S_MainActivity after a real login of student1 against the stub server: the bottom
 * tabs, the task rows that open homework, preview or report screens, the semester popup, and pull
 * to refresh and load more. Each test first calls login(), which fills the login form, captures
 * the intent that login starts and builds the main screen from it, then points the host at that
 * screen. The helpers find rows by the StuTaskID of the adapter's S_TaskStuBean items, tap them
 * and return the started intent, or replay a drag gesture. After the app leaves the list, the
 * tests pause and resume the controller and wait, so the list is loaded again before the next tap.
 */
package com.zalrino.sunnytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.king.reading.activity.MainActivity2;
import com.king.syslearning.AppHost;
import com.king.syslearning.R;
import com.zalrino.dub.fragment.DubDisplayFragment;
import com.zalrino.sunnytask.activity.EcriseActivity;
import com.zalrino.sunnytask.activity.S_LoginActivity;
import com.zalrino.sunnytask.activity.S_MainActivity;
import com.zalrino.sunnytask.activity.S_PreparedActivity;
import com.zalrino.sunnytask.activity.S_TaskDetailActivity;
import com.zalrino.sunnytask.activity.S_TaskReportActivity;
import com.zalrino.sunnytask.bean.S_TaskStuBean;
import com.zalrino.sunnytask.fragment.S_MeFragment;
import com.zalrino.sunnytask.fragment.S_TaskFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Main tabs, the task list, a preview and a report, for student1 after the real login. */
@RunWith(RobolectricTestRunner.class)
public class TaskTabsTest {

    /**
     * JUnit creates a new test instance for each test, so each test gets its own host.
     */
    private final AppHost host = new AppHost();

    /** Logs student1 in through S_LoginActivity and shows the S_MainActivity the login starts. */
    private ActivityController<S_MainActivity> login() {
        try {
            server.StubServer.start();
        } catch (java.io.IOException e) {
            // StubServer.start throws a checked IOException; it is wrapped so that login() needs
            // no throws clause.
            throw new IllegalStateException(e);
        }
        Activity login = host.open(new Intent(RuntimeEnvironment.getApplication(), S_LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_account)).setText("student1");
        ((EditText) login.findViewById(R.id.et_password)).setText("abc123");
        login.findViewById(R.id.btn_login).performClick();
        Intent main = null;
        // Polls up to 100 times with 100 ms of looper time each, about 10 s, and stops at the
        // first intent that login starts.
        for (int i = 0; i < 100 && main == null; i++) {
            host.run(100);
            main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(S_MainActivity.class.getName(), main.getComponent().getClassName());
        // Robolectric records started activities but does not run them, so the main screen is
        // built from the captured intent, and setup() takes it through create, start and resume.
        ActivityController<S_MainActivity> c = Robolectric.buildActivity(S_MainActivity.class, main).setup();
        // Pointing host.current at the new screen makes host.run and host.open act on it; the 1500
        // ms wait lets the first task load reach the list.
        host.current = c.get();
        host.run(1500);
        return c;
    }

    private static ListView list(Activity main) {
        return (ListView) main.findViewById(R.id.news_listView);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the row of a task and returns the intent it starts. */
    private static Intent tap(Activity main, String stuTaskId) {
        ListView lv = list(main);
        // Rows are matched by StuTaskID rather than by position; the first match is clicked, and
        // the intent it started is returned, or null if it started none.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (stuTaskId.equals(((S_TaskStuBean) lv.getAdapter().getItem(i)).getStuTaskID())) {
                // A null view is passed because only the position and id reach the list's item
                // click listener here.
                lv.performItemClick(null, i, i);
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + stuTaskId);
    }

    /** Drags the pull-to-refresh layout by dy (down > 0: refresh, up < 0: load more). */
    private void pull(Activity main, int dy) {
        View v = main.findViewById(R.id.task_refreshview);
        // All events share one down time and step the event time by 1 ms, so the layout sees a
        // single continuous gesture.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        // Ten moves of a tenth of dy each; with dy = -300 the finger goes from y 200 to 170, 140
        // and so on up to -100, an upward drag that asks for more.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10, 200 + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 10, 200 + dy, 0));
        // The 800 ms wait lets the refresh or load request and its result reach the list.
        host.run(800);
    }

    @Test
    public void mainTabsOpenTheirScreens() {
        S_MainActivity main = login().get();
        assertTrue(AppHost.texts(main).containsAll(java.util.Arrays.asList("学习任务", "任务", "同步", "趣配音", "我")));
        main.findViewById(R.id.ll_main_me).performClick();
        host.run(500);
        // A fragment counts only if it is of that type and visible, so a hidden fragment still
        // held by the manager does not count.
        assertTrue(shown(main, S_MeFragment.class) && !shown(main, S_TaskFragment.class));
        main.findViewById(R.id.ll_main_qpy).performClick();
        host.run(500);
        assertTrue(shown(main, DubDisplayFragment.class) && !shown(main, S_MeFragment.class));
        main.findViewById(R.id.ll_main_renwu).performClick();
        host.run(500);
        assertTrue(shown(main, S_TaskFragment.class) && !shown(main, DubDisplayFragment.class));
        main.findViewById(R.id.ll_main_tongbu).performClick();
        // The sync tab does not switch fragments: it starts MainActivity2 and finishes the main
        // screen, as the assertions below check.
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), sync.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    private static boolean shown(S_MainActivity main, Class<? extends Fragment> c) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f) && f.isVisible()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void taskRowsOpenPreviewHomeworkOrReportByTypeAndState() {
        ActivityController<S_MainActivity> c = login();
        S_MainActivity main = c.get();
        ListView lv = list(main);
        int open = 0;
        // A row counts as open unless its state is "2"; for example, 5 rows with 2 in state "2"
        // must show "3" as the unfinished count.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            open += "2".equals(((S_TaskStuBean) lv.getAdapter().getItem(i)).getStuTaskState()) ? 0 : 1;
        }
        // The check needs at least four rows, since the rows tapped below have to be among the
        // loaded tasks.
        assertTrue(lv.getAdapter().getCount() >= 4);
        assertEquals("" + open, text(main, R.id.tv_task_unfinish_num));
        Intent homework = tap(main, "st-0004");
        assertEquals(S_TaskDetailActivity.class.getName(), homework.getComponent().getClassName());
        assertEquals("StuDoWork", homework.getStringExtra("type"));

        // The 1500 ms wait after resume lets the reload finish before tap reads the adapter again.
        c.pause().resume(); // back on the list: it reloads and takes taps again
        host.run(1500);
        // host.open turns the captured intent into a running screen so that its WebView load can
        // be checked.
        Activity preview = host.open(tap(main, "st-0003"));
        assertEquals(S_PreparedActivity.class, preview.getClass());
        host.run(1500);
        // Only the path and query are compared, so the server host and port in use do not affect
        // the check.
        assertTrue(shadowOf((android.webkit.WebView) preview.findViewById(R.id.web)).getLastLoadedUrl()
                .endsWith("/SunnyTask/Preview.aspx?StuTaskID=st-0003"));

        c.pause().resume();
        host.run(1500);
        Activity report = host.open(tap(main, "e41e18c1-15a1-4dbc-a184-545533a2f0d7"));
        assertEquals(S_TaskReportActivity.class, report.getClass());
        host.run(1500);
        assertEquals("李小明的作业", text(report, R.id.title_tv));
        assertTrue(text(report, R.id.tv_sumtime).startsWith("用时："));
        ListView rows = (ListView) report.findViewById(R.id.work_detail);
        assertEquals(5, rows.getAdapter().getCount());
        // Row 0 is the header with the title "题目"; question rows start at row 1, numbered from
        // "1、".
        assertEquals("题目", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.question_title)).getText().toString());
        assertEquals("1、听音选图", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.question_title)).getText().toString());
        report.findViewById(R.id.mywork_detail).performClick();
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("StuDetails", details.getStringExtra("type"));
        assertEquals("e41e18c1-15a1-4dbc-a184-545533a2f0d7", details.getStringExtra("id"));
        // Both states of the redo button are possible, so its label and the reDone intent are
        // checked only when it is enabled; the disabled case is covered in the semester test.
        if (report.findViewById(R.id.dieout).isEnabled()) { // until its wrong answers are redone right
            assertEquals("消灭错题", text(report, R.id.tv_dieout));
            report.findViewById(R.id.dieout).performClick();
            assertEquals("reDone", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("type"));
        }

        assertTrue(AppHost.texts(main).containsAll(java.util.Arrays.asList("活动手册", "评价手册")));
        // The second book row starts EcriseActivity with the book's name as the title extra, and
        // the main screen finishes.
        main.findViewById(R.id.rl_book_two).performClick();
        Intent book = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EcriseActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("评价手册", book.getStringExtra("title"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void semesterTabsRefreshAndLoadMoreFollowTheServer() {
        ActivityController<S_MainActivity> c = login();
        S_MainActivity main = c.get();
        main.findViewById(R.id.tv_title).performClick();
        host.run(200);
        // Clicking the title opens a popup whose grid lists the semesters; the first entry is
        // picked below.
        GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.task_gv_grade);
        assertEquals("2016-2017学年第一学期", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.task_grade_name)).getText().toString());
        grid.performItemClick(null, 0, 0);
        host.run(1500);
        assertEquals(1, list(main).getAdapter().getCount()); // st-0001, submitted
        // The unfinished strip is hidden when the chosen semester has no open task.
        assertEquals(View.GONE, main.findViewById(R.id.tv_ll_unfinish).getVisibility());
        Activity report = host.open(tap(main, "st-0001")); // no wrong answers: nothing to redo
        host.run(1500);
        assertEquals("错题消灭了", text(report, R.id.tv_dieout));
        // With no wrong answers, the redo button is disabled and its label reads "错题消灭了".
        assertTrue(!report.findViewById(R.id.dieout).isEnabled());
        c.pause().resume(); // back from the report: the chosen semester stays
        host.run(1500);
        assertEquals(1, list(main).getAdapter().getCount());

        main.findViewById(R.id.task_ll_undone).performClick(); // nothing unfinished in that semester
        host.run(1500);
        assertTrue(AppHost.texts(main).contains("任务都完成啦"));

        main.findViewById(R.id.task_ll_all).performClick();
        host.run(1500);
        View pulled = main.findViewById(R.id.task_refreshview);
        // Dragging up asks for the next page; the list keeps its single row and the footer reports
        // that there is no more data.
        pull(main, -300); // page 2 of 20 a page is empty
        assertNotNull(AppHost.find(pulled, "没有更多数据了"));
        assertEquals(1, list(main).getAdapter().getCount());
        // Advancing the main looper's clock by 1.2 s runs the delayed close of the pull head or
        // foot, so the next pull starts from a closed layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200)); // the pull head / foot closes
        pull(main, 300);
        assertNotNull(AppHost.find(pulled, "刷新成功"));
        assertEquals(1, list(main).getAdapter().getCount());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200)); // the pull head / foot closes
        // With no active network, the next load more shows "加载失败" on the footer and "网络不可用" on
        // screen.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pull(main, -300);
        assertNotNull(AppHost.find(pulled, "加载失败"));
        assertTrue(AppHost.texts(main).contains("网络不可用"));
    }
}
