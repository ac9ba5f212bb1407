package com.zalrino.sunnytask.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.king.syslearning.AppHost;
import com.king.syslearning.R;
import com.zalrino.dub.activity.DubMyDubActivity;
import com.zalrino.sunnytask.activity.AccountTest;
import com.zalrino.sunnytask.activity.S_AnswerActivity;
import com.zalrino.sunnytask.activity.S_CallWeActivity;
import com.zalrino.sunnytask.activity.S_FeedBackActivity;
import com.zalrino.sunnytask.activity.S_LoginActivity;
import com.zalrino.sunnytask.activity.S_MainActivity;
import com.zalrino.sunnytask.activity.S_ResetPsdActivity;
import com.zalrino.sunnytask.activity.S_TeachersInfoActivity;
import com.zalrino.sunnytask.activity.S_UserManageActivity;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The me tab and the pages it opens, after a real login. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    @Test
    public void meTabVersionAvatarHelpCacheAndLogout() {
        AppHost host = new AppHost();
        Activity main = meTab(host, loginToMain(host));
        assertTrue(AppHost.texts(main).containsAll(java.util.Arrays.asList("李小明:", "student1", "V1.0")));
        main.findViewById(R.id.version).performClick();
        host.run(1500);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.head_image).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        host.run(2000);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.help).performClick();
        Activity help = host.next(3000);
        click(help, "( 1 ) 忘记密码怎么办？");
        Activity answer = host.next(3000);
        assertEquals(S_AnswerActivity.class, answer.getClass());
        assertTrue(AppHost.texts(answer).contains("( 1 ) 忘记密码怎么办？"));

        host.launch("S_LaunchActivity");
        host.next(8000);
        main = meTab(host, host.next(3000));
        host.run(1500);
        assertEquals(20, ((ImageView) main.findViewById(R.id.head_image)).getDrawable().getIntrinsicWidth());

        main.findViewById(R.id.system).performClick();
        Activity system = host.next(3000);
        system.findViewById(R.id.clear_session).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_confirm).performClick();
        host.run(1500);
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
        system.findViewById(R.id.exti).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_confirm).performClick();
        Activity login = host.next(3000);
        assertEquals(S_LoginActivity.class, login.getClass());
        assertFalse(SharedPreferencesUtil.IsOutLogin());
        assertTrue(main.isFinishing());
    }

    @Test
    public void accountPageChangesPasswordAndPhone() {
        AppHost host = new AppHost();
        Activity main = meTab(host, loginToMain(host));
        click(main, "账号管理");
        Activity account = host.next(3000);
        assertTrue(AppHost.texts(account).containsAll(java.util.Arrays.asList("student1", "李小明", "小学", "13900000001")));
        changePassword(host, account, "abc123", "abc456");
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        assertEquals("abc456", SharedPreferencesUtil.getPassWord());
        changePassword(host, account, "abc456", "abc123");
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());

        changePhone(host, account, "13900000019");
        assertEquals("13900000019", SharedPreferencesUtil.getSecurityPhone());
        changePhone(host, account, "13900000001");
    }

    private static void changePassword(AppHost host, Activity account, String old, String password) {
        account.findViewById(R.id.psd).performClick();
        Activity a = host.next(3000);
        ((EditText) a.findViewById(R.id.psd_old)).setText(old);
        ((EditText) a.findViewById(R.id.psd_new)).setText(password);
        ((EditText) a.findViewById(R.id.psd_new_sure)).setText(password);
        a.findViewById(R.id.commit_reset).performClick();
        host.run(1500);
        assertTrue(a.isFinishing());
    }

    private static void changePhone(AppHost host, Activity account, String phone) {
        account.findViewById(R.id.phone).performClick();
        Activity a = host.next(3000);
        ((EditText) a.findViewById(R.id.edt_tel)).setText(phone);
        a.findViewById(R.id.validate_get).performClick();
        host.run(1000);
        ((EditText) a.findViewById(R.id.edt_validate)).setText(server.StubServer.lastCode(phone));
        a.findViewById(R.id.btn_set_tel).performClick();
        host.run(1000);
        assertEquals("绑定手机成功", ShadowToast.getTextOfLatestToast());
        try { // the page's resend countdown thread only ends through the main looper, which the host no longer runs
            java.lang.reflect.Field countdown = a.getClass().getDeclaredField("istime");
            countdown.setAccessible(true);
            countdown.set(a, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void passwordChangeRefusesAWrongOldPasswordUnequalOrShortNewOnes() {
        AppHost host = new AppHost();
        click(meTab(host, loginToMain(host)), "账号管理");
        host.next(3000).findViewById(R.id.psd).performClick();
        Activity a = host.next(3000);
        assertFalse(a.findViewById(R.id.commit_reset).isEnabled());
        String[][] cases = {{"abc999", "abc456", "abc456", "密码输入错误！"}, {"abc123", "abc456", "abc457", "前后输入密码不一致！"},
                {"abc123", "abc", "abc", "请输入6~16位新密码！"}, {"abc", "abc456", "abc456", "请输入6~16位密码！"}};
        for (String[] c : cases) {
            ((EditText) a.findViewById(R.id.psd_old)).setText(c[0]);
            ((EditText) a.findViewById(R.id.psd_new)).setText(c[1]);
            ((EditText) a.findViewById(R.id.psd_new_sure)).setText(c[2]);
            a.findViewById(R.id.commit_reset).performClick();
            host.run(500);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(a.isFinishing());
        assertEquals("abc123", SharedPreferencesUtil.getPassWord());
    }

    @Test
    public void teachersContactFeedbackAndMyDubs() {
        AppHost host = new AppHost();
        Activity main = meTab(host, loginToMain(host));
        click(main, "教师信息");
        Activity teachers = host.next(3000);
        waitFor(host, teachers, "姓名 ：王老师");
        assertTrue(AppHost.texts(teachers).contains("ID ：teacher_li"));
        click(main, "联系客服");
        assertEquals(S_CallWeActivity.class, host.next(3000).getClass());
        click(main, "建议反馈");
        Activity feedback = host.next(3000);
        feedback.findViewById(R.id.commit).performClick();
        host.run(300);
        assertEquals("输入为空", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        ((EditText) feedback.findViewById(R.id.feedback_edt)).setText("希望多一些听力题");
        feedback.findViewById(R.id.commit).performClick();
        host.run(1500);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        click(main, "我的配音");
        assertEquals(DubMyDubActivity.class, host.next(3000).getClass());
    }

    /** From the start (past the first-run guide) through the login of student1 to the main screen. */
    public static Activity loginToMain(AppHost host) {
        Activity a = AccountTest.fromStart(host);
        ((EditText) a.findViewById(R.id.et_account)).setText("student1");
        ((EditText) a.findViewById(R.id.et_password)).setText("abc123");
        a.findViewById(R.id.btn_login).performClick();
        a = host.next(5000);
        assertEquals(S_MainActivity.class, a.getClass());
        host.run(500);
        return a;
    }

    private static Activity meTab(AppHost host, Activity main) {
        main.findViewById(R.id.ll_main_me).performClick();
        host.run(300);
        return main;
    }

    /** Taps the view showing {@code text} where it takes taps (itself or the row holding it). */
    public static void click(Activity a, String text) {
        View v = AppHost.find(a.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Runs the app until the screen shows {@code text} (at most 10 s). */
    public static void waitFor(AppHost host, Activity a, String text) {
        for (int i = 0; i < 100 && !AppHost.texts(a).contains(text); i++) {
            host.run(100);
        }
        assertTrue(AppHost.texts(a).toString(), AppHost.texts(a).contains(text));
    }
}
