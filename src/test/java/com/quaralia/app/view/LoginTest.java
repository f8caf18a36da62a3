/*
 * Robolectric tests of the older login screens, plus logout and the lock screens shown on return,
 * each run against an AppServer started on a free port for that test. Its base URL becomes the
 * platform URL in UserSession, so every request the screens make reaches that server. The public
 * static helpers tap, type, started and waitForToast drive any activity: tap idles the main looper
 * around each click, and started peeks at the last started intent without consuming it.
 * ConfigStore and UserSession are process-wide, so each test puts the keys it depends on, such as
 * secretagree, before building a screen.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.TestSupport;
import com.quaralia.app.event.MobileEvent;
import com.quaralia.app.mobileshield.view.BztLoginActivity;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.stub.server.AppServer;
import com.quaralia.ui.component.lockfinger.activity.FingerLoginActivity;
import com.quaralia.ui.component.lockpattern.activity.GestureLoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import static com.quaralia.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older login screens, the main screen sending a logged-out user to login, logout, lock screens.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private AppServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server pick any free port; tearDown stops it.
        server = AppServer.start(0);
        UserSession.getInstance().setPlatformUrl(server.baseUrl());
        // Resets ButterKnife's click debounce, so a click left over from an earlier test cannot
        // swallow the first tap.
        TestSupport.resetButterKnifeClicks();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** a tap; the main looper runs between taps (ButterKnife lets one click through per frame) */
    public static void tap(Activity activity, int id) {
        // Idling before the click lets the per-frame debounce reset; idling after it runs work
        // posted by the click.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** class name of the last activity the given one started, "" for none */
    public static String started(Activity activity) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        // Returns "" both when nothing was started and when the intent names no component, so
        // callers can compare with equals.
        return next == null || next.getComponent() == null ? "" : next.getComponent().getClassName();
    }

    public static void waitForToast(String text) throws Exception {
        // Compares with the latest toast text only, so an earlier toast with the same text does
        // not count.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void passwordLoginOnTheOlderScreenWithItsPanelsAgreementAndConfigPage() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // 隐私协议：同意后记住
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_secret_agree).performClick();
        assertEquals("1", ConfigStore.get("secretagree"));
        type(a, R.id.et_loginid, "abc");
        tap(a, R.id.iv_clear);
        assertEquals("", ((TextView) a.findViewById(R.id.et_loginid)).getText().toString());
        type(a, R.id.et_loginid, "13800000000");
        // With an account entered, next reveals the ll_choose_right panel; back then hides its own
        // button.
        tap(a, R.id.btn_next);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_choose_right).getVisibility());
        tap(a, R.id.iv_back);
        assertEquals(View.GONE, a.findViewById(R.id.iv_back).getVisibility());
        EditText pwd = a.findViewById(R.id.et_pwd);
        // Each tap on iv_showpwd toggles between the visible password and plain password input
        // types, so two taps return to the start.
        tap(a, R.id.iv_showpwd);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
        tap(a, R.id.iv_showpwd);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
        // Ten taps on the head image open ConfigActivity.
        for (int i = 0; i < 10; i++) {
            tap(a, R.id.iv_head);
        }
        assertEquals(ConfigActivity.class.getName(), started(a));
        type(a, R.id.et_pwd, "Demo1234");
        tap(a, R.id.btn_login);
        // The login request runs in the background, so this polls until MainActivity is started
        // and only then checks the session.
        waitFor(() -> MainActivity.class.getName().equals(started(a)));
        assertTrue(UserSession.getInstance().isLogin());
        assertEquals("13800000000", UserSession.getInstance().getUserInfo().optString("loginid"));
        // 下次打开时填入上次的账号
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000000", ((TextView) again.findViewById(R.id.et_loginid)).getText().toString());
    }

    @Test
    public void rememberedAccountsAreReadBackFromLogincounts() throws Exception {
        ConfigStore.put("secretagree", "1");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Logs in twice with the same account; clearing the started intents lets the second wait
        // see only the new MainActivity start.
        for (int i = 0; i < 2; i++) {
            type(a, R.id.et_loginid, "13800000000");
            type(a, R.id.et_pwd, "Demo1234");
            tap(a, R.id.btn_login);
            waitFor(() -> MainActivity.class.getName().equals(started(a)));
            shadowOf(a).clearNextStartedActivities();
        }
        // 同一账号只记一次，没有空项
        assertEquals("13800000000", ConfigStore.get("logincounts"));
        // logincounts is a comma-separated list; with two entries the arrow's popup shows two
        // rows, and choosing position 1 fills the second account.
        ConfigStore.put("logincounts", "13800000000,13912345678");
        tap(a, R.id.bt_arrow);
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list, 1, 1);
        assertEquals("13912345678", ((TextView) a.findViewById(R.id.et_loginid)).getText().toString());
    }

    @Test
    public void smsLoginOnTheOlderScreensSendsTheCodeAndLogsInOnTheFourthDigit() throws Exception {
        ConfigStore.put("secretagree", "1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_loginid, "1391234567");
        tap(login, R.id.tv_changelogintype);
        // Built with the intent the login screen started, so the SMS screen gets that intent's
        // extras.
        MSDTextLoginActivity phone = Robolectric.buildActivity(MSDTextLoginActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        tap(phone, R.id.btn_next);
        // Next with no valid number only shows this toast and starts nothing.
        assertEquals("请输入手机号码！", ShadowToast.getTextOfLatestToast());
        type(phone, R.id.et_loginid, "13912345678");
        tap(phone, R.id.btn_next);
        MSDTextLoginPasswordActivity code = Robolectric.buildActivity(MSDTextLoginPasswordActivity.class,
                shadowOf(phone).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) code.findViewById(R.id.tv_info)).getText().toString().contains("13912345678"));
        // The server keeps the last code it sent to each number, so the test can read it once the
        // request arrives.
        waitFor(() -> server.lastSmsCode("13912345678") != null);
        String sent = server.lastSmsCode("13912345678");
        // 错误的验证码：服务端拒绝，提示并清空
        String wrong = sent.equals("0000") ? "1111" : "0000";
        int[] digits = {R.id.et_pwd1, R.id.et_pwd2, R.id.et_pwd3, R.id.et_pwd4};
        // There is no submit button: filling the fourth box sends the code.
        for (int i = 0; i < 4; i++) {
            type(code, digits[i], wrong.substring(i, i + 1));
        }
        waitForToast("验证码错误或已过期");
        // After a rejection the boxes are emptied; the fourth one is checked.
        assertEquals("", ((TextView) code.findViewById(R.id.et_pwd4)).getText().toString());
        assertFalse(UserSession.getInstance().isLogin());
        for (int i = 0; i < 4; i++) {
            type(code, digits[i], sent.substring(i, i + 1));
        }
        waitFor(() -> MainActivity.class.getName().equals(started(code)));
        assertTrue(UserSession.getInstance().isLogin());
    }

    @Test
    public void mainScreenSendsAUserWhoIsNotLoggedInToLogin() {
        // No session is set up, so a MobileEvent sends the user to LoginActivity and finishes the
        // main screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MobileEvent event = new MobileEvent();
        event.params = "{\"qrcodeid\":\"QR1001\"}";
        EventBus.getDefault().post(event);
        assertEquals(LoginActivity.class.getName(), started(main));
        assertTrue(main.isFinishing());
    }

    private ActivityController<MainActivity> loggedInMainScreen() {
        // Sets up the session with a token issued by the server, the user info and the logged-in
        // flag before the build, so MainActivity starts as for a logged-in user.
        UserSession.getInstance().setToken(server.issueToken("13800000000"));
        UserSession.getInstance().setUserInfo("{\"userguid\":\"8f6e2c1a-3b7d-4e59-a0c4-1d2e3f405001\",\"loginid\":\"13800000000\"}");
        UserSession.getInstance().setLoggedIn(true);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void logoutClearsTheSessionAndEndsOnTheLoginScreen() throws Exception {
        String page = server.baseUrl() + "h5/pages/news/news_list.html";
        // Sets a cookie for a page under the server URL; logout must remove it, so getCookie
        // returns null afterwards.
        android.webkit.CookieManager.getInstance().setCookie(page, "sid=1");
        MainActivity main = loggedInMainScreen().get();
        shadowOf(Looper.getMainLooper()).idle();
        tap(main, R.id.bt_logout);
        assertFalse(UserSession.getInstance().isLogin());
        assertEquals("", UserSession.getInstance().getToken());
        // The token becomes "" and the user info a JSON object with no keys.
        assertEquals(0, UserSession.getInstance().getUserInfo().length());
        assertTrue(main.isFinishing());
        // Logout ends on BztLoginActivity, not the older LoginActivity.
        assertEquals(BztLoginActivity.class.getName(), started(main));
        assertEquals(null, android.webkit.CookieManager.getInstance().getCookie(page));
    }

    @Test
    @Config(instrumentedPackages = {"com.quaralia.core.application", "com.quaralia.app.AppApplication"})
    public void lockScreenOpensOnReturnAfterThirtySecondsAway() {
        ActivityController<MainActivity> main = loggedInMainScreen();
        // Each case is lock key, seconds away, expected started activity: 31 seconds with the
        // finger lock opens FingerLoginActivity, 20 seconds opens nothing, and 31 seconds with the
        // gesture lock opens GestureLoginActivity.
        String[][] cases = {{"frm_finger_lock", "31", FingerLoginActivity.class.getName()},
                {"frm_finger_lock", "20", ""}, {"frm_gesture_lock", "31", GestureLoginActivity.class.getName()}};
        for (String[] c : cases) {
            // Clears the finger lock each round, so the gesture case runs with only the gesture
            // lock set.
            ConfigStore.put("frm_finger_lock", "");
            ConfigStore.put(c[0], "1");
            shadowOf(main.get()).clearNextStartedActivities();
            main.pause().stop();
            // Advances the paused looper's clock by the case's seconds while the activity is
            // stopped.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(c[1])));
            main.restart().resume();
            // The message names the key and the seconds, so a failure shows which case broke.
            assertEquals(c[0] + " " + c[1], c[2], started(main.get()));
        }
    }
}
