/*
 * Plays through role-play and its result screen. The first test installs a course and loads a WAV
 * into the shadowed microphone with ReadingSteps.mic. It picks Tom in the role dialog and advances
 * time in half-second steps until the result activity opens. It checks that the other role's line
 * was played, then checks the sticky score event and the praise text, and starts again as Amy. The
 * second test posts a FifthEventMsg sticky event at each score band's low and high end, opening
 * the result screen after every post. The @After hook resets the microphone for later tests.
 */
package com.king.reading;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.king.reading.activity.MainActivity2;
import com.king.reading.activity.RoleActActivity2;
import com.king.reading.activity.RoleActResultActivity;
import com.king.reading.eventbus.FifthEventMsg;
import com.king.reading.util.DialogUtil;
import com.king.syslearning.AppHost;
import com.king.syslearning.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Role-play: choose a role, the other role's lines played, one's own recorded and scored, the result and "again". */
@RunWith(RobolectricTestRunner.class)
public class RoleActTest {

    /**
     * JUnit runs this even after a failed assertion, so the WAV set by mic() never carries into
     * the next test.
     */
    @After
    public void micOff() {
        ReadingSteps.micOff();
    }

    @Test
    public void rolePlayRunsToItsResultAndAgain() throws Exception {
        AppHost host = new AppHost();
        MainActivity2 m = ReadingSteps.course(host);
        // The WAV has to be in place before recording begins, because each AudioRecord reads from
        // it.
        ReadingSteps.mic(1000); // each of Tom's lines is about four syllables
        ReadingSteps.learn(host, m, 0);
        m.findViewById(R.id.tv_tc_switch_act).performClick();
        GridView g = (GridView) m.findViewById(R.id.gv_tc_roleact_content);
        g.performItemClick(g.getChildAt(0), 0, 0);
        host.run(300);
        GridView roles = (GridView) DialogUtil.dialog.findViewById(R.id.gv_dcr_roles);
        assertEquals(2, roles.getAdapter().getCount()); // Tom, Amy
        ((android.view.View) AppHost.find(roles, "Tom").getParent()).performClick();
        DialogUtil.dialog.findViewById(R.id.btn_dcr_start).performClick();
        Activity act = host.next(2000);
        assertEquals(RoleActActivity2.class, act.getClass());
        ReadingSteps.played.clear();
        Activity result = null;
        // At most 40 rounds of 500 ms, so 20 simulated seconds. host.next(10) yields null until a
        // new activity opens, which ends the loop.
        for (int i = 0; i < 40 && result == null; i++) {
            ReadingSteps.play(host, 500);
            result = host.next(10);
        }
        assertEquals(RoleActResultActivity.class, result.getClass());
        assertTrue(ReadingTest.course(ReadingSteps.played).contains("1/1/2/02.mp3")); // Amy's line
        // The sticky FifthEventMsg carries the score, and the recorded tone must earn the full
        // 100.
        assertEquals(100f, EventBus.getDefault().getStickyEvent(FifthEventMsg.class).getScore(), 0.01);
        assertEquals("太酷了", ((TextView) result.findViewById(R.id.tv_rar_praise)).getText().toString());
        // openFd throws on a missing asset, so this proves the sound effect for this praise is
        // packaged and non-empty.
        assertTrue(result.getAssets().openFd("soundEffect/so_cool.mp3").getLength() > 0);

        // getGlobalVisibleRect returns false when no part of the button is visible, which catches
        // a layout that pushes it off screen.
        assertTrue(result.findViewById(R.id.btn_rar_continue).getGlobalVisibleRect(new android.graphics.Rect())); // on screen
        result.findViewById(R.id.btn_rar_continue).performClick(); // again, now as Amy
        host.run(300);
        ((android.view.View) AppHost.find(DialogUtil.dialog.findViewById(R.id.gv_dcr_roles), "Amy").getParent()).performClick();
        DialogUtil.dialog.findViewById(R.id.btn_dcr_start).performClick();
        assertEquals(RoleActActivity2.class, host.next(2000).getClass());
    }

    @Test
    public void resultPraisesByScoreBand() throws Exception {
        AppHost host = new AppHost();
        ReadingSteps.device();
        com.google.gson.Gson gson = new com.google.gson.Gson();
        com.king.reading.data.Stair unit = gson.fromJson("{\"Title\":\"Unit 1 Hello\"}", com.king.reading.data.Stair.class);
        com.king.reading.data.Secondary part = gson.fromJson("{\"Title\":\"Let's talk\"}", com.king.reading.data.Secondary.class);
        String[] praise = {"继续努力", "还不错", "很好", "非常好", "太酷了"};
        // Each band lists its lowest and highest score; for example, both 60 and 69.9 must yield
        // the second praise. The 0.1 gaps between bands are not exercised.
        float[][] bands = {{0, 59.9f}, {60, 69.9f}, {70, 79.9f}, {80, 89.9f}, {90, 100}};
        for (int b = 0; b < bands.length; b++) {
            for (float score : bands[b]) {
                EventBus.getDefault().postSticky(new FifthEventMsg(score, unit, part, new ArrayList<com.king.reading.data.RoleAct>()));
                Activity r = host.open(new Intent(RuntimeEnvironment.getApplication(), RoleActResultActivity.class));
                // The score is the assertion message, so a failure names the boundary that broke.
                assertEquals(score + "", praise[b], ((TextView) r.findViewById(R.id.tv_rar_praise)).getText().toString());
            }
        }
    }
}
