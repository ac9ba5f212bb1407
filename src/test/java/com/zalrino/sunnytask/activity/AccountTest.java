/*
 * Covers the account screens against the stub server: login by user name, login by real name
 * through province, city, district and school pickers, resetting a forgotten password after a
 * phone code, and binding a security phone after login. Each step finishes asynchronously, so the
 * helpers type into fields, click a view and then advance the host, or poll for the latest toast,
 * started intent or next screen. SharedPreferencesUtil keeps its preferences in a static field, so
 * @Before and @After null it to make every test a new install. Screens that sent a code are
 * recorded in countdowns so @After can clear their istime flag.
 */
package com.zalrino.sunnytask.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.king.syslearning.AppHost;
import com.king.syslearning.R;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** Login by user name and by real name, forgotten password, binding the security phone (server users student1, student4..9). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final AppHost host = new AppHost();
    /**
     * Every screen passed to sendCode is added here, in order, for cleanUp.
     */
    private final List<Activity> countdowns = new ArrayList<Activity>();

    @Before
    public void newInstall() {
        SharedPreferencesUtil.preferences = null; // a static: drop the previous test's prefs
        // The location properties are cleared so that a test that sets none sees no location,
        // which the second real-name test depends on.
        for (String k : new String[]{"province", "city", "district"}) {
            System.clearProperty("syslearning.location." + k);
        }
    }

    @After
    public void cleanUp() throws Exception { // leave a new install; end the code screens' 60 s countdown threads
        SharedPreferencesUtil.preferences = null;
        for (Activity a : countdowns) {
            // getDeclaredField looks only at the activity's own class, so each recorded screen has
            // to declare istime itself, or cleanUp throws NoSuchFieldException.
            Field f = a.getClass().getDeclaredField("istime");
            f.setAccessible(true);
            f.setBoolean(a, false);
        }
    }

    @Test
    public void s2_userNameLoginSavesTheUserAndALaterStartSkipsTheForm() throws Exception {
        Activity login = fromStart(host);
        signIn(login, "student1", "abc123");
        assertStarted(S_MainActivity.class);
        assertTrue(login.isFinishing());
        // The user id and the security phone from the login reply are saved in preferences, along
        // with the book list.
        assertEquals("753204225", SharedPreferencesUtil.getUserID());
        assertEquals("13900000001", SharedPreferencesUtil.getSecurityPhone());
        assertTrue(SharedPreferencesUtil.getBookList().contains("评价手册"));
        // The static field alias of JPushInterface is read by reflection; login is expected to
        // have set it to "c401".
        Field alias = JPushInterface.class.getDeclaredField("alias");
        alias.setAccessible(true);
        assertEquals("c401", alias.get(null));

        // On the second start the login form is opened and finishes at once because a user is
        // saved, and the main screen is started instead.
        assertTrue(fromStart(host).isFinishing());
        assertStarted(S_MainActivity.class);
    }

    @Test
    public void s2_blankShortOrWrongPasswordsAreRefusedWithTheirMessages() throws Exception {
        Activity login = loginScreen();
        // The three passwords meet three checks in turn: spaces only count as no password, "abc"
        // has 3 characters and is outside 6 to 18, and "abc999" passes the local checks but is
        // refused by the server.
        signIn(login, "student1", "   ");
        assertToast("请输入密码");
        signIn(login, "student1", "abc");
        assertToast("密码长度为6到18位");
        signIn(login, "student1", "abc999");
        assertToast("用户名或密码错误");
        // None of the refused attempts starts a screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void s3_realNameLoginInThePickedSchoolOfTheLocatedArea() throws Exception {
        // The real-name screen reads the located area from these three properties.
        System.setProperty("syslearning.location.province", "广东");
        System.setProperty("syslearning.location.city", "深圳");
        System.setProperty("syslearning.location.district", "福田区");
        Activity truth = click(loginScreen(), R.id.login_l1);
        host.run(1000);
        // Each field shows a letter prefix before the place name; with a location, the pickers
        // start on it and on a school of that district.
        assertEquals("G-广东 S-深圳 F-福田区 福田小学", fields(truth));
        pick(truth, R.id.tv_text_distract, "N-南山区");
        // Picking another district also replaces the school with one from the new district.
        assertEquals("G-广东 S-深圳 N-南山区 阳光小学", fields(truth));
        pick(truth, R.id.tv_text_school, "南山实验小学");
        // Picking two schools in a row checks that the last pick is the one kept.
        pick(truth, R.id.tv_text_school, "阳光小学");
        Activity details = click(truth, R.id.btn_l_t);
        assertEquals("阳光小学", text(details, R.id.login_d_school_tv));
        type(details, R.id.et_account, "李小明");
        // A null name leaves the account field with the real name typed above.
        signIn(details, null, "abc123");
        assertStarted(S_MainActivity.class);
        assertTrue(details.isFinishing());
        assertTrue(SharedPreferencesUtil.IsOutLogin());
        assertEquals("753204225", SharedPreferencesUtil.getUserID());
    }

    @Test
    public void s3_withoutALocationTheFirstProvinceIsTakenAndBadInputIsRefused() throws Exception {
        Activity truth = click(loginScreen(), R.id.login_l1);
        host.run(1000);
        // Without a location, the province picker takes its first entry.
        assertEquals("G-广东", text(truth, R.id.tv_text_province));
        Activity details = click(truth, R.id.btn_l_t);
        signIn(details, null, "abc123");
        // An empty real name is refused before any request is made.
        assertToast("请输入真实姓名");
        type(details, R.id.et_account, "李小明");
        signIn(details, null, "abc999");
        assertToast("用户名或密码错误");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void s4_theOnlyUserOfThePhoneResetsThePasswordAndLogsInWithIt() throws Exception {
        // 13900000004 belongs to a single user, so verifying the code leads straight to the reset
        // screen, which shows that user's name.
        Activity reset = verified("13900000004");
        assertEquals("您的用户名是：student4", text(reset, R.id.user_name));
        type(reset, R.id.psd_new, "xyz789");
        type(reset, R.id.psd_new_sure, "xyz780");
        tap(reset, R.id.commit_reset);
        assertToast("前后输入密码不一致！");
        // Signing in with the new password on the login screen the reset opens shows that the
        // server saved it.
        signIn(newPassword(reset, "xyz789"), "student4", "xyz789");
        assertStarted(S_MainActivity.class);
    }

    @Test
    public void s4_oneOfSeveralUsersIsFoundByUserName() throws Exception {
        // 13900000005 has several users, so verification opens a screen that asks which one; the
        // psd_new field takes the user name there, and student1 is not one of them.
        Activity byUser = verified("13900000005");
        type(byUser, R.id.psd_new, "student1");
        tap(byUser, R.id.commit_reset);
        assertToast("您输入的账号有误，请重新输入！");
        Activity byName = click(byUser, R.id.find_by_true_name);
        // Going to the real-name screen and back through login_l1 gives a fresh user-name screen.
        byUser = click(byName, R.id.login_l1);
        type(byUser, R.id.psd_new, "student5");
        Activity reset = click(byUser, R.id.commit_reset);
        assertEquals("您的用户名是：student5", text(reset, R.id.user_name));
        signIn(newPassword(reset, "new555"), "student5", "new555");
        assertStarted(S_MainActivity.class);
    }

    @Test
    public void s4_oneOfSeveralUsersIsFoundByRealNameInTheSchool() throws Exception {
        Activity byName = click(verified("13900000005"), R.id.find_by_true_name);
        host.run(1000);
        // The real-name screen is filled in with the area and school of the phone's users; these
        // fields have no letter prefix.
        assertEquals("广东 深圳 南山区 阳光小学", fields(byName));
        type(byName, R.id.tv_true_name, "李小明");
        tap(byName, R.id.btn_next);
        assertToast("您输入的姓名有误，请重新输入！");
        type(byName, R.id.tv_true_name, "刘小芳");
        Activity reset = click(byName, R.id.btn_next);
        // Going back from the reset screen and entering the name again reaches a reset screen that
        // shows student6.
        byName = click(reset, R.id.back);
        host.run(1000);
        type(byName, R.id.tv_true_name, "刘小芳");
        reset = click(byName, R.id.btn_next);
        assertEquals("您的用户名是：student6", text(reset, R.id.user_name));
        signIn(newPassword(reset, "new666"), "student6", "new666");
        assertStarted(S_MainActivity.class);
    }

    @Test
    public void s4_badPhonesWrongCodesAndUnboundPhonesAreRefused() throws Exception {
        Activity verify = click(loginScreen(), R.id.forget_psd);
        // A seven-digit number and an eleven-digit number that starts with 12 both get "非法手机号码",
        // while letters get "请输入正确的手机号码".
        type(verify, R.id.edt_tel, "1390000");
        tap(verify, R.id.validate_get);
        assertToast("非法手机号码");
        type(verify, R.id.edt_tel, "abc");
        tap(verify, R.id.validate_get);
        assertToast("请输入正确的手机号码");
        type(verify, R.id.edt_tel, "12000000000");
        tap(verify, R.id.validate_get);
        assertToast("非法手机号码");
        // 13900000099 passes the number checks and gets a code but is bound to no user.
        sendCode(verify, "13900000099");
        type(verify, R.id.edt_validate, "000000");
        // A wrong code is refused before the binding is checked.
        tap(verify, R.id.btn_set_tel);
        assertToast("验证码错误");
        // lastCode returns the code the stub server sent to that phone.
        type(verify, R.id.edt_validate, server.StubServer.lastCode("13900000099"));
        tap(verify, R.id.btn_set_tel);
        assertToast("此手机号没有被绑定过，请输入正确的手机号!");
    }

    @Test
    public void s5_aUserWithoutPhoneBindsOneAndALaterStartSkipsTheForm() throws Exception {
        Activity login = loginScreen();
        signIn(login, "student7", "abc123");
        // A user with no security phone is taken to the "完善信息" screen after login.
        Activity complete = host.next(3000);
        assertEquals("完善信息", text(complete, R.id.title_tv));
        type(complete, R.id.edt_tel, "abc");
        tap(complete, R.id.validate_get);
        // The malformed number is refused before any request, so the server holds no code for it.
        assertNull(server.StubServer.lastCode("abc")); // a malformed number asks for no code
        sendCode(complete, "13900000007");
        type(complete, R.id.edt_validate, server.StubServer.lastCode("13900000007"));
        tap(complete, R.id.btn_set_tel);
        assertStarted(S_MainActivity.class);
        assertEquals("13900000007", SharedPreferencesUtil.getSecurityPhone());
        // user() asks the server directly, so the bound phone is checked on the server and not
        // only in preferences.
        assertEquals("13900000007", user("student7").getString("Phone"));

        assertTrue(fromStart(host).isFinishing());
        assertStarted(S_MainActivity.class);
    }

    @Test
    public void s5_aPhoneBoundElsewhereIsMovedOnlyAfterTheRightCodeAndConfirm() throws Exception {
        Activity login = loginScreen();
        signIn(login, "student8", "abc123");
        Activity complete = host.next(3000);
        // 13900000009 is already bound to student9, so the right code leads to a confirm dialog
        // instead of the main screen.
        sendCode(complete, "13900000009");
        type(complete, R.id.edt_validate, "000000");
        tap(complete, R.id.btn_set_tel);
        assertToast("验证码错误");
        type(complete, R.id.edt_validate, server.StubServer.lastCode("13900000009"));
        tap(complete, R.id.btn_set_tel);
        // Waits up to 60 times 50 ms while the progress dialog is still the latest dialog, so the
        // text is read from the dialog that follows it.
        for (int i = 0; i < 60 && ShadowDialog.getLatestDialog() instanceof com.zalrino.sunnytask.utils.MyProgressDialog; i++) {
            host.run(50);
        }
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("该手机号已绑定账号student9，确定改为绑定当前账号吗？", text(confirm.getWindow().getDecorView(), R.id.textView_tips));
        confirm.findViewById(R.id.button_confirm).performClick();
        host.run(1500);
        assertStarted(S_MainActivity.class);
        assertEquals("13900000009", SharedPreferencesUtil.getSecurityPhone());
        assertEquals("13900000009", user("student8").getString("Phone"));
        // Confirming moves the phone: the new user has it and the previous user has none.
        assertTrue(user("student9").isNull("Phone"));
    }

    /** The login form as the start opens it on a later run (S_LaunchActivity loads the prefs). */
    private Activity loginScreen() throws Exception {
        server.StubServer.start();
        // Preferences are set up here because S_LaunchActivity is not run.
        SharedPreferencesUtil.initPreferences(RuntimeEnvironment.getApplication());
        return host.open(new Intent(RuntimeEnvironment.getApplication(), S_LoginActivity.class));
    }

    /** From the app's start (and its guide on a first run) to the login form. */
    public static Activity fromStart(AppHost host) {
        host.launch("S_LaunchActivity");
        Activity a = host.next(8000);
        // The guide appears only when it has not been passed yet; otherwise host.next already
        // returns the login form.
        if (a instanceof S_GuideActivity) {
            ViewPager pager = (ViewPager) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            host.run(100);
            AppHost.find(pager, "立即体验").performClick();
            a = host.next(1000);
        }
        assertEquals(S_LoginActivity.class, a.getClass());
        return a;
    }

    /** Login form -> forgot password -> code for the phone -> the screen the app opens next. */
    private Activity verified(String phone) throws Exception {
        Activity verify = click(loginScreen(), R.id.forget_psd);
        sendCode(verify, phone);
        // The code is read from the stub server after sendCode has seen the "sent" toast.
        type(verify, R.id.edt_validate, server.StubServer.lastCode(phone));
        return click(verify, R.id.btn_set_tel);
    }

    private void sendCode(Activity a, String phone) {
        // The screen is recorded before the request, so cleanUp clears its flag even if the toast
        // assertion fails.
        countdowns.add(a);
        type(a, R.id.edt_tel, phone);
        tap(a, R.id.validate_get);
        assertToast("已发送验证码到手机，请查看");
    }

    /** Fills the reset form and returns the login screen the app then opens. */
    private Activity newPassword(Activity reset, String password) {
        type(reset, R.id.psd_new, password);
        type(reset, R.id.psd_new_sure, password);
        // The reset screen opens the login screen once the two passwords match.
        return click(reset, R.id.commit_reset);
    }

    private void signIn(Activity a, String name, String password) {
        // A null name leaves the account field as it is, for the real-name form where the name is
        // typed separately.
        if (name != null) {
            type(a, R.id.et_account, name);
        }
        type(a, R.id.et_password, password);
        tap(a, R.id.btn_login);
    }

    private void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // 50 ms of looper time lets the click's posted work run.
        host.run(50);
    }

    private void assertToast(String text) {
        // Polls up to 60 times 50 ms, about 3 s; String.valueOf turns a missing toast into "null",
        // so the comparison cannot throw.
        for (int i = 0; i < 60 && !text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())); i++) {
            host.run(50);
        }
        assertEquals(text, String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    /** Clicks a view and returns the screen the app opens within 3 s (null if none). */
    private Activity click(Activity a, int id) {
        a.findViewById(id).performClick();
        return host.next(3000);
    }

    /** Opens a picker row's list and taps the entry with that label. */
    private void pick(Activity a, int id, String label) {
        a.findViewById(id).performClick();
        host.run(100);
        // The picker popup's content view is the ListView itself.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every entry whose label matches is clicked; the wait after the loop lets the pickers
            // that depend on this one reload.
            if (label.equals(text(list.getAdapter().getView(i, null, list), R.id.login_item_lv))) {
                list.performItemClick(null, i, i);
            }
        }
        host.run(1500);
    }

    private void assertStarted(Class<?> screen) {
        Intent next = null;
        // Polls up to 30 times 100 ms, about 3 s, for the next started intent.
        for (int i = 0; i < 30 && next == null; i++) {
            host.run(100);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    private static String fields(Activity a) {
        return text(a, R.id.tv_text_province) + " " + text(a, R.id.tv_text_city) + " " + text(a, R.id.tv_text_distract) + " " + text(a, R.id.tv_text_school);
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        // It searches from the decor view; the View overload also serves dialogs through their
        // window's decor view.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The server's answer for the user (Phone, UserName, UserID). */
    private static JSONObject user(String name) throws Exception {
        // The host comes from the syslearning.host system property, and the stub server answers on
        // port 5050.
        URL url = new URL("http://" + System.getProperty("syslearning.host") + ":5050/SunnyTask/Api/Account/GetUserByUserName?UserName=" + name);
        // The "\\A" delimiter makes the Scanner return the whole response as one token; the user
        // fields are read from its Data object.
        return new JSONObject(new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next()).getJSONObject("Data");
    }
}
