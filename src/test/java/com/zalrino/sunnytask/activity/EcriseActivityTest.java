/*
 * Tests book practice in two ways: through the app, from a book row on the main screen through the
 * term menu and the unit tree to a question that is answered and graded, and directly, by building
 * EcriseAdapter over a small unit list parsed with Gson. The adapter test checks how clicks on
 * unit rows open and close their question rows, which rows start a question screen, and how the
 * data is reset. Login, waiting for a text and clicking a text come from MeFragmentTest.
 */
package com.zalrino.sunnytask.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.Gson;
import com.king.syslearning.AppHost;
import com.king.syslearning.R;
import com.zalrino.sunnytask.adapter.EcriseAdapter;
import com.zalrino.sunnytask.bean.AllUnitInfo;
import com.zalrino.sunnytask.bean.UnitInfoBean;
import com.zalrino.sunnytask.fragment.MeFragmentTest;
import com.zalrino.sunnytask.widgets.Node;
import com.zalrino.sunnytask.widgets.TreeBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Book practice, from a book row of the task list through the unit tree to a question graded locally. */
@RunWith(RobolectricTestRunner.class)
public class EcriseActivityTest {

    @Test
    public void bookRowTermMenuAndTreeLeadToALocallyGradedQuestion() {
        AppHost host = new AppHost();
        Activity a = MeFragmentTest.loginToMain(host);
        a.findViewById(R.id.rl_book_one).performClick();
        a = host.next(5000);
        MeFragmentTest.waitFor(host, a, "Unit 2 My family");
        // texts gives the visible strings in screen order, so the whole list is compared, back
        // button and title included.
        assertEquals("[返回, 活动手册, 深圳版, 四年级下册, Unit 1 Hello, Unit 2 My family]", AppHost.texts(a).toString());

        a.findViewById(R.id.select).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.popup_listView);
        assertEquals("四年级上册", menu.getAdapter().getItem(2));
        // Choosing the term at position 2 asks for confirmation, and the unit tree reloads only
        // after the confirm button is clicked.
        menu.performItemClick(null, 2, 2);
        host.run(300);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_confirm).performClick();
        MeFragmentTest.waitFor(host, a, "Unit 1 School");
        assertEquals("[返回, 活动手册, 深圳版, 四年级上册, Unit 1 School]", AppHost.texts(a).toString());

        ListView tree = (ListView) a.findViewById(R.id.lv_unit_info);
        // The first click opens the first unit; the second clicks the question row now at position
        // 1 and passes its child view.
        tree.performItemClick(null, 0, 0);
        host.run(300);
        tree.performItemClick(tree.getChildAt(1), 1, 1);
        a = host.next(5000);
        assertEquals("GetQuestionInfo", a.getIntent().getStringExtra("type"));
        MeFragmentTest.waitFor(host, a, "1、How ___ you? I'm fine. 单项选择(1/1)");
        MeFragmentTest.click(a, "is");
        host.run(300);
        assertTrue(AppHost.texts(a).contains("正确答案：A"));
    }

    @Test
    public void unitsToggleOpenAndShutAndOnlyAQuestionRowOpensItsQuestion() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(a);
        // Two units: the first holds two questions and the second none.
        AllUnitInfo info = new Gson().fromJson("{UnitList:[{UnitID:'u1',UnitName:'Hello',QuestionList:[{QuestionID:'q1',QuestionTitle:'Q1'},"
                + "{QuestionID:'q2',QuestionTitle:'Q2'}]},{UnitID:'u2',UnitName:'Empty',QuestionList:[]}]}", AllUnitInfo.class);
        List<TreeBean> data = new ArrayList<TreeBean>();
        for (AllUnitInfo.UnitInfo u : info.getUnitList()) {
            // Unit nodes take no second argument, and question nodes take their unit's id there,
            // which puts them under that unit.
            data.add(new TreeBean(u.getUnitID(), null, null, new UnitInfoBean(u.getUnitName(), u.getUnitID(), 0), null));
            for (AllUnitInfo.QuestionInfo q : u.getQuestionList()) {
                data.add(new TreeBean(q.getQuestionID(), u.getUnitID(), null, null, q));
            }
        }
        EcriseAdapter<TreeBean> tree = new EcriseAdapter<TreeBean>("活动手册", list, a, data, 0, null, "21");
        list.setAdapter(tree);
        // Before any click only the two unit rows show, and clicking the empty unit at position 1
        // adds nothing.
        assertEquals(2, tree.getCount());
        list.performItemClick(null, 1, 1);
        assertEquals(2, tree.getCount());
        list.performItemClick(null, 0, 0);
        // Opening the first unit gives 4 rows: u1, q1, q2, u2, with the questions at level 1.
        assertEquals(4, tree.getCount());
        assertEquals("q2", ((Node) tree.getItem(2)).getQuestionInfo().getQuestionID());
        assertEquals("u2", ((Node) tree.getItem(3)).getUnitInfoBean().getUnitId());
        assertEquals(1, ((Node) tree.getItem(2)).getLevel());

        // The row's view is built before the click, as the list would do when drawing it.
        tree.getView(2, null, list);
        list.performItemClick(null, 2, 2);
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(S_TaskDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("q2", opened.getStringExtra("id"));
        assertEquals("GetQuestionInfo", opened.getStringExtra("type"));

        // Clicking an open unit closes it and starts no screen.
        list.performItemClick(null, 0, 0);
        assertEquals(2, tree.getCount());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Loading the data again with 1 shows the first unit open, giving 4 rows, and
        // setDataForNull empties the adapter.
        tree.setInitData(data, 1, "21");
        assertEquals(4, tree.getCount());
        tree.setDataForNull();
        assertEquals(0, tree.getCount());
    }
}
