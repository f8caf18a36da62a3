/*
 * Tests the SMS-code and password login screens against an AppServer started for each test, using
 * LoginTest's helpers type, tap, started and waitForToast. setUp points UserSession at the server
 * and re-enables ButterKnife's shared click flag so a tap left pending by an earlier test cannot
 * swallow the first click; tearDown stops the server. SMS codes are read back from the server with
 * lastSmsCode. ConfigStore holds what the assertions check: the privacy agreement, the debug flag,
 * the role type and the login id kept after a password login.
 */
package com.quaralia.app.mobileshield.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.TestSupport;
import com.quaralia.app.view.MainActivity;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.stub.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.quaralia.app.TestSupport.waitFor;
import static com.quaralia.app.view.LoginTest.started;
import static com.quaralia.app.view.LoginTest.tap;
import static com.quaralia.app.view.LoginTest.type;
import static com.quaralia.app.view.LoginTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SMS login (BztLoginActivity) and password login (BztPswLoginActivity) against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BztLoginTest {
    /**
     * A valid 11-digit number used for every SMS flow.
     */
    private static final String NEW_PHONE = "13912345678";
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start(0);
        UserSession.getInstance().setPlatformUrl(server.baseUrl());
        TestSupport.resetButterKnifeClicks();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** started the way InitActivity starts it */
    private static BztLoginActivity open() {
        // needCheckUpdate matches how InitActivity opens this screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BztLoginActivity.class).putExtra("needCheckUpdate", true);
        return Robolectric.buildActivity(BztLoginActivity.class, intent).setup().get();
    }

    private void sendCode(BztLoginActivity a) throws Exception {
        type(a, R.id.et_loginid, NEW_PHONE);
        tap(a, R.id.bt_getcode);
        // Waiting for this toast makes sure the server holds a code before lastSmsCode is read.
        waitForToast("验证码已发送至您的手机");
    }

    @Test
    public void smsCodeLoginOpensTheMainScreen() throws Exception {
        BztLoginActivity a = open();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_secret_agree).performClick();
        // Agreeing in the privacy dialog stores secretagree as "1", and the dialog is not shown on
        // later opens.
        assertEquals("1", ConfigStore.get("secretagree"));
        sendCode(a);
        Button getCode = a.findViewById(R.id.bt_getcode);
        assertFalse(getCode.isEnabled());
        // After a send the button is disabled and shows a countdown that begins with 重新获取(.
        assertTrue(getCode.getText().toString().startsWith("重新获取("));
        // Sixty seconds of looper time end the countdown and enable the button again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(getCode.isEnabled());
        type(a, R.id.et_yzm, server.lastSmsCode(NEW_PHONE));
        tap(a, R.id.btn_login);
        waitFor(() -> MainActivity.class.getName().equals(started(a)));
        assertTrue(UserSession.getInstance().isLogin());
        assertEquals(NEW_PHONE, UserSession.getInstance().getUserInfo().optString("loginid"));
        // A successful SMS login stores role type "0".
        assertEquals("0", ConfigStore.get("ejs_roleType"));
        // The recorded intent is used to build the main screen, which must not finish at once.
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertFalse(main.isFinishing());
    }

    @Test
    public void phoneNumberIsCheckedAndAWrongCodeIsRefusedAndShown() throws Exception {
        BztLoginActivity a = open();
        // Empty, ten digits, and eleven digits starting with 12; each is checked on both the code
        // button and the login button.
        String[][] cases = {{"", "请输入手机号"}, {"1391234567", "请输入正确的手机号"}, {"12912345678", "请输入正确的手机号"}};
        for (String[] c : cases) {
            type(a, R.id.et_loginid, c[0]);
            tap(a, R.id.bt_getcode);
            // The input is passed as the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
            tap(a, R.id.btn_login);
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        // 号码不对时不发送、不开始倒计时
        assertTrue(a.findViewById(R.id.bt_getcode).isEnabled());
        sendCode(a);
        tap(a, R.id.btn_login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // Picks a code that surely differs from the real one: 111111 when the server sent 000000,
        // otherwise 000000.
        type(a, R.id.et_yzm, server.lastSmsCode(NEW_PHONE).equals("000000") ? "111111" : "000000");
        tap(a, R.id.btn_login);
        waitForToast("验证码错误或已过期");
        assertFalse(UserSession.getInstance().isLogin());
        assertEquals("", started(a));
    }

    @Test
    public void smsScreenOpensThePrivacyPageTheDebugToggleAndPasswordLogin() throws Exception {
        // Agreeing beforehand means no privacy dialog opens.
        ConfigStore.put("secretagree", "1");
        BztLoginActivity a = open();
        assertNull(ShadowDialog.getLatestDialog());
        // 应用配置（含 secret_url）由服务端下发
        waitFor(() -> !ConfigStore.get("secret_url").isEmpty());
        tap(a, R.id.tv_secret);
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(EJSWebLoader.class.getName(), page.getComponent().getClassName());
        assertEquals(ConfigStore.get("secret_url"), ((EJSBean) page.getSerializableExtra("bean")).pageUrl);
        // Each round of ten logo taps flips ejs_autotest, first to "1", then back to "0"; one
        // second passes between the rounds.
        for (String expected : new String[]{"1", "0"}) {
            for (int i = 0; i < 10; i++) {
                tap(a, R.id.iv_app_logo);
            }
            assertEquals(expected, ConfigStore.get("ejs_autotest"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("调试模式已关闭!", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_loginid, "13800000000");
        tap(a, R.id.ll_bottom);
        // The password screen is started for a result and gets the typed number under bztloginid.
        ShadowActivity.IntentForResult psw = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(9998, psw.requestCode);
        assertEquals("13800000000", psw.intent.getStringExtra("bztloginid"));
    }

    @Test
    public void passwordLoginRemembersTheIdAndBackReturnsIt() throws Exception {
        ConfigStore.put("secretagree", "1");
        BztLoginActivity sms = open();
        type(sms, R.id.et_loginid, "13800000000");
        tap(sms, R.id.ll_bottom);
        ShadowActivity.IntentForResult start = shadowOf(sms).getNextStartedActivityForResult();
        BztPswLoginActivity a = Robolectric.buildActivity(BztPswLoginActivity.class, start.intent).setup().get();
        // The password screen fills the id from that extra.
        assertEquals("13800000000", ((TextView) a.findViewById(R.id.et_loginid)).getText().toString());
        EditText pwd = a.findViewById(R.id.et_pwd);
        // Each tap on the eye icon switches the password field between visible and hidden.
        tap(a, R.id.iv_showpwd);
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
        tap(a, R.id.iv_showpwd);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
        type(a, R.id.et_pwd, "wrong");
        tap(a, R.id.btn_login);
        waitForToast("用户名或密码错误");
        // A failed login leaves logincounts empty; a successful one stores the id there.
        assertEquals("", ConfigStore.get("logincounts"));
        type(a, R.id.et_pwd, "Demo1234");
        tap(a, R.id.btn_login);
        waitFor(() -> MainActivity.class.getName().equals(started(a)));
        assertTrue(UserSession.getInstance().isLogin());
        assertEquals("13800000000", ConfigStore.get("logincounts"));
        // 返回键把账号带回短信登录页
        type(a, R.id.et_loginid, "13700000000");
        // The back key sends the id currently typed back as the result.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The result is delivered to the SMS screen by hand with the request's intent, because
        // Robolectric does not pass results between activities.
        shadowOf(sms).receiveResult(start.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertEquals("13700000000", ((TextView) sms.findViewById(R.id.et_loginid)).getText().toString());
    }
}
