/*
 * Robolectric tests that drive the main screen's "我的" list through an AppHost, using the login and
 * input helpers of ReadingAccountTest. They cover the personal center, feedback, the WeChat and
 * Alipay purchase flows with the purchase history, and the UserStateService poll. myself opens a
 * list row, and detail and tapPay build on it to reach a pay way's combos. A server.StubServer is
 * started before each test, and post sends account requests to the same port directly to act as
 * another device. The WXAPIFactory paid flag is shared static state, so it is set and reset within
 * one test.
 */
package com.king.reading.activity;

import static com.king.reading.activity.ReadingAccountTest.assertToast;
import static com.king.reading.activity.ReadingAccountTest.click;
import static com.king.reading.activity.ReadingAccountTest.login;
import static com.king.reading.activity.ReadingAccountTest.toMain;
import static com.king.reading.activity.ReadingAccountTest.type;
import static com.king.reading.activity.ReadingAccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.king.reading.ali.PayResult;
import com.king.reading.util.UserStateService;
import com.king.reading.util.Utils;
import com.king.reading.wxapi.WXPayEntryActivity;
import com.king.syslearning.AppHost;
import com.king.syslearning.R;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** The "我的" list of the main screen, its screens, purchase and the account state poll. */
@RunWith(RobolectricTestRunner.class)
public class ReadingMyselfTest {
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh host; its deviceStack
     * stays false, so every screen is opened on its own rather than stacked.
     */
    private final AppHost host = new AppHost();

    /**
     * Runs before every test, so each test's account calls find the server listening.
     */
    @Before
    public void startServer() throws java.io.IOException {
        server.StubServer.start();
    }

    /** Opens row {@code row} of the "我的" list on the main screen and returns the screen it opens. */
    Activity myself(int row) {
        // Taps the view whose text is exactly "我的". The 100 ms run lets the dialog show, and the
        // latest dialog must then be an AlertDialog with a list.
        AppHost.find(host.current.getWindow().getDecorView(), "我的").performClick();
        host.run(100);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(list).performItemClick(row);
        // Returns null when no screen opens within 5 seconds.
        return host.next(5000);
    }

    /**
     * getChildAt counts only the rows laid out, so combo must be one of the rows already shown.
     */
    static void tapPay(Activity detail, int combo) {
        ((ListView) detail.findViewById(R.id.list_purchase_detail)).getChildAt(combo).findViewById(R.id.tv_open).performClick();
    }

    /** The pay-way list, then the combos of one pay way. */
    Activity detail(int payWay) {
        // Row 2 of "我的" is the purchase screen; waiting for children makes sure the pay ways have
        // loaded.
        final ListView ways = (ListView) myself(2).findViewById(R.id.list_purchase);
        waitFor(host, () -> ways.getChildCount() > 0);
        // Exactly two pay ways are expected; the tests use row 0 as WeChat and row 1 as Alipay.
        assertEquals(2, ways.getAdapter().getCount());
        shadowOf(ways).performItemClick(payWay);
        Activity detail = host.next(3000);
        final ListView combos = (ListView) detail.findViewById(R.id.list_purchase_detail);
        waitFor(host, () -> combos.getChildCount() > 0);
        return detail;
    }

    @Test
    public void personalCenterChangesSchoolAndPasswordAndLogsOut() {
        String phone = toMain(host);
        Activity center = myself(0);
        assertTrue(AppHost.texts(center).contains(phone));
        click(center, R.id.item_school);
        final Activity school = host.next(1000);
        type(school, R.id.et_modify_scl, "南山小学");
        click(school, R.id.btn_ok_modify_scl);
        waitFor(host, school::isFinishing);
        assertTrue(school.isFinishing());
        assertEquals("南山小学", Utils.sharePreGet(school, "userschool"));

        click(center, R.id.item_modify_psw);
        host.run(100);
        // The password form is a DialogFragment tagged "modifyPsw"; the 100 ms run lets its
        // transaction commit before its dialog is read.
        Dialog psw = ((android.app.DialogFragment) center.getFragmentManager().findFragmentByTag("modifyPsw")).getDialog();
        ((android.widget.EditText) psw.findViewById(R.id.et_modifyPsw_old)).setText("wrong99");
        ((android.widget.EditText) psw.findViewById(R.id.et_modifyPsw_new)).setText("new789");
        ((android.widget.EditText) psw.findViewById(R.id.et_modifyPsw_confirmNew)).setText("new789");
        psw.findViewById(R.id.btn_modifyPsw_ok).performClick();
        // A wrong old password only shows a toast, so the same dialog is reused with the right
        // one.
        assertToast(host, "原密码错误");
        ((android.widget.EditText) psw.findViewById(R.id.et_modifyPsw_old)).setText("abc123");
        psw.findViewById(R.id.btn_modifyPsw_ok).performClick();
        // A successful change sends the user back to LoginActivity; logging in with "new789" then
        // proves the server took the new password.
        assertEquals(LoginActivity.class, host.next(4000).getClass());
        assertEquals(MainActivity2.class, login(host, phone, "new789").getClass());

        click(myself(0), R.id.btn_loginout);
        assertEquals(LoginActivity.class, host.next(3000).getClass());
        // Logging out leaves no stored "psw".
        assertEquals(null, Utils.sharePreGet(host.current, "psw"));
    }

    @Test
    public void feedbackRefusesAnEmptyTextAndSendsOne() {
        toMain(host);
        Activity feedback = myself(4);
        click(feedback, R.id.tv_feedback_commit);
        assertToast(host, "请填写您的意见或建议！");
        type(feedback, R.id.et_feedback, "点读的声音很清楚");
        click(feedback, R.id.tv_feedback_commit);
        Activity main = host.next(3000);
        assertEquals(MainActivity2.class, main.getClass());
        assertEquals("提交成功，感谢您的宝贵意见和建议！", ShadowToast.getTextOfLatestToast());
        final android.widget.GridView courses = (android.widget.GridView) main.findViewById(R.id.gv_course);
        waitFor(host, () -> courses.getAdapter() != null); // the screen's course list arrives here, not in the next test
    }

    @Test
    public void unpaidPurchasesEndUnpaidAndThePaidOneIsInTheHistory() {
        toMain(host);
        // The waitFor call can give up, so the assertion that follows checks the outcome.
        Activity detail = detail(1); // 支付宝: the stand-in answers "cancelled"
        tapPay(detail, 0);
        waitFor(host, () -> contains(ShadowDialog.getLatestDialog(), "失败原因：用户取消购买"));
        assertTrue(contains(ShadowDialog.getLatestDialog(), "失败原因：用户取消购买"));

        // With no screen stack, returning to the main screen means opening a new MainActivity2.
        host.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity2.class));
        detail = detail(0); // 微信: the stand-in answers errCode -2
        tapPay(detail, 0);
        assertEquals(WXPayEntryActivity.class, host.next(3000).getClass());
        // WXPayEntryActivity reports back to PurchaseDetailActivity with the errCode extra. Taking
        // the intent from the queue here keeps host.next from opening it.
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PurchaseDetailActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(-2, back.getIntExtra("errCode", 0));

        host.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity2.class));
        // Neither unpaid attempt shows up, so row 3 shows its no-history text.
        assertEquals(View.VISIBLE, myself(3).findViewById(R.id.tv_no_history).getVisibility());

        // The finally block resets the flag even when an assertion fails, so later tests get
        // unpaid answers again.
        WXAPIFactory.setPaidForTest(true);
        try {
            host.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity2.class));
            // Combo 1 is the one the history later shows at 99.0元.
            tapPay(detail(0), 1);
            final Activity result = host.next(3000);
            waitFor(host, () -> AppHost.texts(result).contains("支付成功"));
            assertTrue(AppHost.texts(result).contains("支付成功"));
        } finally {
            WXAPIFactory.setPaidForTest(false);
        }
        click(host.current, R.id.btn_start);
        host.next(3000);
        Activity history = myself(3);
        final ListView orders = (ListView) history.findViewById(R.id.list_purchase_history);
        waitFor(host, () -> orders.getChildCount() > 0);
        assertEquals(1, orders.getAdapter().getCount());
        // The single order shows the price paid and the state "使用中".
        assertTrue(AppHost.texts(history).contains("99.0元"));
        assertTrue(AppHost.texts(history).contains("使用中"));
    }

    /**
     * Null-safe: false when no dialog is shown. The dialog's views are matched on exact text,
     * shown or not.
     */
    static boolean contains(Dialog dialog, String text) {
        return dialog != null && AppHost.find(dialog.getWindow().getDecorView(), text) != null;
    }

    @Test
    public void payResultCodes() {
        // PayResult takes resultStatus from between the braces; 9000, 6001 and 4000 come back as
        // given.
        assertEquals("9000", new PayResult("resultStatus={9000};memo={};result={ok}").getResultStatus());
        assertEquals("6001", new PayResult("resultStatus={6001};memo={用户中途取消};result={}").getResultStatus());
        assertEquals("4000", new PayResult("resultStatus={4000};memo={};result={}").getResultStatus());

        toMain(host);
        tapPay(detail(0), 0);
        WXPayEntryActivity entry = (WXPayEntryActivity) host.next(3000);
        // Drops the intent already queued by the answer to the pay request, so the one peeked next
        // can only come from onResp.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        entry.onResp(new BaseResp(-1)); // a failed payment: PaySuccess with State 0002, the server keeps it unpaid
        // peek leaves the intent queued, and getNextStartedActivity then takes it.
        waitFor(host, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PurchaseDetailActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(-1, back.getIntExtra("errCode", 0));
    }

    /** Another device changes the password: the user's session there ends. */
    static void otherDeviceResetsPassword(String phone) throws Exception {
        // Asks for an SMS code first; the reset then sends the code the stub server last issued
        // for that phone.
        post("AppRegisterMessage", new JSONObject().put("TelePhone", phone));
        post("AppResetPassWord", new JSONObject().put("TelePhone", phone).put("PassWord", "abc123")
                .put("MessageCode", server.StubServer.lastCode(phone)));
    }

    static void post(String function, JSONObject data) throws Exception {
        // The host can be changed with -Dsyslearning.host; the port is fixed at 8089.
        URL url = new URL("http://" + System.getProperty("syslearning.host", "127.0.0.1") + ":8089/Account.ashx");
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setDoOutput(true);
        // The data object is nested as a JSON string inside the Form field, not as an object.
        String form = new JSONObject().put("ID", "").put("Function", function).put("data", data.toString()).toString();
        c.getOutputStream().write(("Form=" + URLEncoder.encode(form, "UTF-8")).getBytes("UTF-8"));
        // Reading the response is what sends the request; an HTTP error status makes
        // getInputStream throw, which fails the test.
        c.getInputStream().close();
    }

    @Test
    public void statePollLogsInAgainSilentlyAndSendsAUserLoggedInElsewhereBackToLogin() throws Exception {
        String phone = toMain(host);
        // peek leaves the UserStateService intent queued, and the same intent is reused to build
        // both service instances.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals(UserStateService.class.getName(), started.getComponent().getClassName());
        // Ends the session on the server side, so the first poll finds the user logged out.
        post("AppLoginOut", new JSONObject().put("UserID", Utils.sharePreGet(host.current, "userid")));
        ServiceController<UserStateService> service = Robolectric.buildService(UserStateService.class, started).create().startCommand(0, 1);
        host.run(1500); // "log in again" (0x1000): AppLogin without a word
        assertFalse(contains(ShadowDialog.getLatestDialog(), "账号已在其他设备登录，请重新登录"));
        // The first instance is destroyed so that only the second one polls afterwards.
        service.destroy();

        otherDeviceResetsPassword(phone); // ends the session that the silent login opened
        // The start id 2 gives this start its own id, after start 1 of the first instance.
        service = Robolectric.buildService(UserStateService.class, started).create().startCommand(0, 2);
        try {
            waitFor(host, () -> contains(ShadowDialog.getLatestDialog(), "账号已在其他设备登录，请重新登录"));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(contains(dialog, "账号已在其他设备登录，请重新登录"));
            // The positive button ends in LoginActivity and clears the stored password.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(LoginActivity.class, host.next(1000).getClass());
            assertEquals(null, Utils.sharePreGet(host.current, "psw"));
        } finally {
            // The service is destroyed even when an assertion fails, so that it stops polling.
            service.destroy();
        }
    }
}
