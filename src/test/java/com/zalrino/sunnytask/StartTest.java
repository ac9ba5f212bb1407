/*
 * Drives the app's start through three runs: a first run that goes from the launch screen to the
 * guide and then to login, a later run where the server offers a newer version and the user
 * postpones it, and a direct call to the update helper from a screen that is already open. The
 * version the stub server publishes is switched with StubServer.release just before each check, so
 * the order of release calls, launches and waits decides whether an update is offered.
 */
package com.zalrino.sunnytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.king.syslearning.AppHost;
import com.zalrino.sunnytask.activity.S_GuideActivity;
import com.zalrino.sunnytask.activity.S_LaunchActivity;
import com.zalrino.sunnytask.activity.S_LoginActivity;
import com.zalrino.sunnytask.utils.UpdataVersionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start, its update check and timer, the guide on a first run and the login screen later. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunShowsTheGuideThenLoginAndLaterRunsGoStraightToLogin() {
        AppHost host = new AppHost();
        assertEquals(S_LaunchActivity.class, host.launch("S_LaunchActivity").getClass());
        // The 8 s wait covers the launch screen's delay before it opens the next screen.
        Activity guide = host.next(8000);
        assertEquals(S_GuideActivity.class, guide.getClass());
        ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        // The "立即体验" button is looked up only after the pager is moved to its last page and given
        // 100 ms to settle.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        host.run(100);
        AppHost.find(pager, "立即体验").performClick();
        assertEquals(S_LoginActivity.class, host.next(1000).getClass());

        // The version published here decides what the launch check finds; V1.0 is put back once
        // the dialog has been answered, so the following checks find nothing newer.
        server.StubServer.release("app", "V9.0"); // an update is offered: 稍后 goes on to login
        assertEquals(S_LaunchActivity.class, host.launch("S_LaunchActivity").getClass());
        host.run(1000);
        AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "稍后").performClick();
        server.StubServer.release("app", "V1.0");
        Activity login = host.next(8000);
        assertEquals(S_LoginActivity.class, login.getClass());

        // the helper as other screens take it, without a handler: the screen that asks is offered the update
        UpdataVersionDialog.getUpdataVersionDialog("MainActivity", guide, null);
        server.StubServer.release("app", "V9.0");
        // The helper is first taken with the guide screen and then with the login screen; the
        // assertions below expect the offer on the screen passed last.
        UpdataVersionDialog.getUpdataVersionDialog("MainActivity", login, null).Check_APPVersion(false);
        host.run(1000);
        server.StubServer.release("app", "V1.0");
        Dialog offer = ShadowDialog.getLatestDialog();
        assertNotNull(AppHost.find(offer.getWindow().getDecorView(), "目前不是最新版本，是否更新"));
        // A dialog's context is a wrapper, so its base context is unwrapped to compare it with the
        // login activity.
        assertSame(login, ((ContextWrapper) offer.getContext()).getBaseContext());
    }
}
