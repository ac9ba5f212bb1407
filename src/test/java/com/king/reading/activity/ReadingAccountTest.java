/*
 * Runs the reading part's launch, login, register, password recovery and profile flows against
 * server.StubServer, which is started before each test. Static helpers type text, click, and wait
 * up to five seconds for a condition while AppHost runs the app. They chain into register and
 * toMain, which other classes can call with their own AppHost; the instance wrappers use this
 * test's host. Verification codes are read back with StubServer.lastCode. minuteLater shifts both
 * the looper and the saved send time, so a new code may be requested. Phones are built from the
 * nanosecond clock, so repeated registrations do not collide.
 */
package com.king.reading.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.king.reading.util.Utils;
import com.king.syslearning.AppHost;
import com.king.syslearning.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The reading part's start and account screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReadingAccountTest {
    /**
     * JUnit 4 builds a new instance for each test method, so each test gets its own host.
     */
    private final AppHost host = new AppHost();

    @Before
    public void startServer() throws java.io.IOException {
        server.StubServer.start();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Lets the app run until {@code shown} holds (at most 5 s). */
    static void waitFor(AppHost host, BooleanSupplier shown) {
        // The condition is checked before each 50 ms run, so the loop returns at once if it
        // already holds. A timeout does not fail here; the caller's next assertion reports it.
        for (long end = System.currentTimeMillis() + 5000; !shown.getAsBoolean() && System.currentTimeMillis() < end; ) {
            host.run(50);
        }
    }

    /** A phone number no one has used yet in this run. */
    static String newPhone() {
        // Keeps the last eight decimal digits of nanoTime, zero-padded, after "137", making eleven
        // digits; for example, nanoTime 1234567890123 gives "13767890123".
        return "137" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    /** A minute passes: the looper's clock and the wall clock that the saved send time is read against. */
    static void minuteLater() {
        // Advancing the main looper's clock lets timers such as the resend countdown run out.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        String sent = Utils.sharePreGet(RuntimeEnvironment.getApplication(), "lastTime");
        // The saved send time is a millisecond string, and moving it 60000 back makes it read as a
        // minute old. parseLong throws if lastTime was never saved, so a code must have been sent
        // first.
        Utils.sharePreSave(RuntimeEnvironment.getApplication(), "lastTime", String.valueOf(Long.parseLong(sent) - 60000));
    }

    /** Logs in on the login screen and returns the screen the app opens next. */
    static Activity login(AppHost host, String user, String psw) {
        // Works on whatever host.current is, so the login screen has to be in front already.
        Activity login = host.current;
        type(login, R.id.et_username, user);
        type(login, R.id.et_psw, psw);
        click(login, R.id.btn_login);
        // host.next waits up to 3 s for a new activity and yields null if none opens.
        return host.next(3000);
    }

    Activity login(String user, String psw) {
        return login(host, user, psw);
    }

    /** Registers a new user through the register screen, from the login screen; returns the phone. */
    static String register(AppHost host) {
        // Opening LoginActivity directly skips the launch and guide, so registration always starts
        // from the same screen.
        host.open(new android.content.Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        click(host.current, R.id.tv_register);
        Activity reg = host.next(1000);
        String phone = newPhone();
        // The phone field takes focus first so that moving focus away below counts as leaving it.
        reg.findViewById(R.id.et_username).requestFocus();
        type(reg, R.id.et_username, phone);
        reg.findViewById(R.id.et_psw).requestFocus(); // focus leaves the phone: CheckPhone
        final TextView timer = (TextView) reg.findViewById(R.id.tv_timer);
        // The code button becomes usable only after the phone check answers, so the tap waits for
        // it.
        waitFor(host, timer::isEnabled);
        click(reg, R.id.tv_timer);
        // After the tap the label becomes a countdown such as "59S", showing the send went
        // through.
        waitFor(host, () -> timer.getText().toString().endsWith("S"));
        assertTrue(timer.getText().toString().matches("\\d+S"));
        assertFalse(timer.isEnabled());
        type(reg, R.id.et_psw, "abc123");
        type(reg, R.id.et_confirmPsw, "abc123");
        // The code is the one server.StubServer issued for this phone; it stays null until a send
        // reached the server.
        type(reg, R.id.et_verifyCode, server.StubServer.lastCode(phone));
        click(reg, R.id.btn_register);
        Activity complete = host.next(5000);
        assertEquals(CompletePersonalInfoActivity.class, complete.getClass());
        type(complete, R.id.et_school, "福田小学");
        type(complete, R.id.et_class, "三年级1班");
        click(complete, R.id.btn_ok);
        // The success dialog appears after the profile is saved, and its positive button returns
        // to login.
        waitFor(host, () -> ReadingMyselfTest.contains(ShadowDialog.getLatestDialog(), "注册成功"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class, host.next(1000).getClass());
        return phone;
    }

    String register() {
        return register(host);
    }

    /** A new user logs in and picks the first edition: the reading part's main screen. */
    static String toMain(AppHost host) {
        String phone = register(host);
        // The password is the one register() set. The edition list fills asynchronously, hence the
        // wait on its rows.
        final ListView list = (ListView) login(host, phone, "abc123").findViewById(R.id.list_edition);
        waitFor(host, () -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        assertEquals(MainActivity2.class, host.next(5000).getClass());
        return phone;
    }

    @Test
    public void firstRunShowsGuideThenLoginEditionAndMainLaterRunsGoStraightToMain() {
        host.launch("reading");
        // No activity may follow the launch screen within 1.2 s.
        assertEquals(null, host.next(1200)); // the splash stays at least 2 s
        Activity guide = host.next(8000);
        assertEquals(GuideActivity.class, guide.getClass());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.gvp_guide);
        // Jumps straight to the guide's last page, where the confirm tap below is made.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        host.run(100);
        click(guide, R.id.btn_item_confirm);
        assertEquals(LoginActivity.class, host.next(1000).getClass());
        Activity editions = login("13900000003", "abc123");
        final ListView list = (ListView) editions.findViewById(R.id.list_edition);
        waitFor(host, () -> list.getChildCount() > 0);
        assertEquals(2, list.getAdapter().getCount()); // the server's editions
        list.getChildAt(0).performClick();
        assertEquals(MainActivity2.class, host.next(5000).getClass());
        // Picking the first edition must save its id "21" in preferences.
        assertEquals("21", Utils.sharePreGet(editions, "EditionID"));

        // With the state the first run left behind, a second launch must reach MainActivity2
        // directly.
        host.launch("reading");
        assertEquals(MainActivity2.class, host.next(8000).getClass());
    }

    @Test
    public void withoutNetworkTheStartShowsItsRetryPageAndRetryGoesOn() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so the retry below can put it back.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is what the app sees as being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        final Activity launch = host.launch("reading");
        waitFor(host, () -> launch.findViewById(R.id.btn_reload).isShown());
        assertTrue(launch.findViewById(R.id.btn_reload).isShown());
        shadowOf(cm).setActiveNetworkInfo(online);
        click(launch, R.id.btn_reload);
        assertEquals(GuideActivity.class, host.next(8000).getClass());
    }

    /** Sends the login and expects the app to stay with this toast. */
    void refused(String user, String psw, String toast) {
        type(host.current, R.id.et_username, user);
        type(host.current, R.id.et_psw, psw);
        click(host.current, R.id.btn_login);
        assertToast(host, toast);
    }

    static void assertToast(AppHost host, final String text) {
        waitFor(host, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginRoutesByProfileAndShowsTheServersRefusals() {
        Activity login = host.open(new android.content.Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        EditText user = (EditText) login.findViewById(R.id.et_username);
        user.setText("");
        // Calling the focus listener directly with hasFocus false simulates leaving the field
        // without another view taking focus.
        user.getOnFocusChangeListener().onFocusChange(user, false); // left empty
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        EditText psw = (EditText) login.findViewById(R.id.et_psw);
        psw.setText("abc");
        // A styled space is appended, yet the field must still read "abc", so the trailing space
        // is dropped.
        psw.getText().append(new android.text.SpannableString(" ")); // a keyboard's styled space
        assertEquals("abc", psw.getText().toString());
        refused("13900000003", "wrong1", "密码错误");
        refused("13600000000", "abc123", "您的手机号码未注册，请先注册");
        Activity complete = login("student2", "abc123"); // no phone: type_code 1 asks for one
        assertEquals(CompletePersonalInfoActivity.class, complete.getClass());
        assertTrue(complete.findViewById(R.id.et_phone).isShown());
    }

    @Test
    public void registerCountsDownSixtySecondsOpensTheAgreementAndTheNewUserCanLogIn() {
        String phone = register();
        // register() ends on LoginActivity, so host.current is the login screen here.
        click(host.current, R.id.tv_register);
        Activity reg = host.next(1000); // the countdown goes on when the page is opened again
        assertFalse(reg.findViewById(R.id.tv_timer).isEnabled());
        // Sixty seconds on the looper clock run the countdown out, and the label falls back to its
        // resend text.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("重新获取验证码", ((TextView) reg.findViewById(R.id.tv_timer)).getText().toString());
        click(reg, R.id.tv_declaration);
        Activity agreement = host.next(1000);
        assertTrue(((TextView) agreement.findViewById(R.id.tv_agreement)).getText().toString().startsWith("用户协议"));

        // The phone is passed as the username extra, but the login helper types both fields
        // anyway.
        host.open(new android.content.Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("username", phone));
        // A user who has not chosen an edition lands on the edition list, not the main screen.
        assertEquals(Edition_ListActivity.class, login(phone, "abc123").getClass());
    }

    @Test
    public void recoveredPasswordWorksForLoginAndWrongCodesAreRefused() {
        final String phone = register();
        minuteLater(); // the code sent at registering has run out
        click(host.current, R.id.tv_getBack_psw);
        final Activity back = host.next(1000);
        assertTrue(back.findViewById(R.id.tv_timer).isEnabled());
        click(back, R.id.tv_timer); // CheckPhone (registered), then AppRegisterMessage
        assertToast(host, "获取验证码成功");
        // Picks a six-digit code that differs from the real one: "000000", or "111111" when
        // "000000" happens to be the issued code.
        type(back, R.id.et_verifyCode, "000000".equals(server.StubServer.lastCode(phone)) ? "111111" : "000000");
        click(back, R.id.btn_nextStep);
        assertToast(host, "验证码错误");
        type(back, R.id.et_verifyCode, server.StubServer.lastCode(phone));
        click(back, R.id.btn_nextStep);
        // The same activity swaps in the new-password fields, so the test waits for et_psw to
        // appear rather than for a new activity.
        waitFor(host, () -> back.findViewById(R.id.et_psw) != null);
        type(back, R.id.et_psw, "new456");
        type(back, R.id.et_confirmPsw, "new456");
        click(back, R.id.btn_ok);
        assertEquals(LoginActivity.class, host.next(5000).getClass());
        // After the change, the registration password must be refused.
        refused(phone, "abc123", "密码错误");
        assertEquals(Edition_ListActivity.class, login(phone, "new456").getClass());

        host.open(new android.content.Intent(RuntimeEnvironment.getApplication(), GetbackPswActivity.class));
        // A fresh number has never been registered, so recovery must refuse to send a code.
        type(host.current, R.id.et_username, newPhone());
        click(host.current, R.id.tv_timer);
        assertToast(host, "该手机号尚未注册");
    }

    @Test
    public void completingTheProfileBindsAPhoneWithItsCode() {
        String phone = register();
        login(phone, "abc123");
        // Ages the code sent at registering, so the profile screen may request another.
        minuteLater();
        Activity complete = host.open(new android.content.Intent(RuntimeEnvironment.getApplication(), CompletePersonalInfoActivity.class)
                .putExtra("type_code", 1));
        type(complete, R.id.et_phone, "13900000001"); // taken
        click(complete, R.id.tv_timer);
        assertToast(host, "该手机号已注册");
        final String other = newPhone();
        type(complete, R.id.et_school, "福田小学");
        type(complete, R.id.et_class, "三年级2班");
        type(complete, R.id.et_phone, other);
        click(complete, R.id.tv_timer);
        // The code is sent asynchronously, so the test waits until server.StubServer holds one for
        // this phone.
        waitFor(host, () -> server.StubServer.lastCode(other) != null);
        type(complete, R.id.et_verifyCode, server.StubServer.lastCode(other));
        type(complete, R.id.et_school, ""); // a school is still asked for
        type(complete, R.id.et_verifyCode, server.StubServer.lastCode(other));
        // With the school empty the confirm button stays disabled, even with a valid code typed.
        assertFalse(complete.findViewById(R.id.btn_ok).isEnabled());
        type(complete, R.id.et_school, "福田小学");
        assertTrue(complete.findViewById(R.id.btn_ok).isEnabled());
        click(complete, R.id.btn_ok);
        assertEquals(Edition_ListActivity.class, host.next(5000).getClass());
        // On success the bound phone and class are written to preferences.
        assertEquals(other, Utils.sharePreGet(complete, "userphone"));
        assertEquals("三年级2班", Utils.sharePreGet(complete, "userclass"));
    }

    @Test
    public void checkFormattingRules() {
        // The second argument selects the rule, and each pair gives a passing and a failing input.
        // For rule 0 a ten-digit number fails. For rule 2 all letters or only five characters
        // fail. For rule 3 a letter fails. For rule 5 a leading digit fails.
        assertTrue(Utils.checkFormatting("13900000003", 0));
        assertFalse(Utils.checkFormatting("1390000000", 0));
        assertTrue(Utils.checkFormatting("abc123", 2));
        assertFalse(Utils.checkFormatting("abcdef", 2));
        assertFalse(Utils.checkFormatting("abc12", 2));
        assertTrue(Utils.checkFormatting("123456", 3));
        assertFalse(Utils.checkFormatting("12a456", 3));
        assertTrue(Utils.checkFormatting("student2", 5));
        assertFalse(Utils.checkFormatting("2student", 5));
    }
}
