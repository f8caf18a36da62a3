/*
 * Drives the password screens, each built with Robolectric: changing the password, forgot password
 * through SMS verification, the no-password screen, and the verification screen's own checks.
 * Helpers fill EditTexts directly, tap through the decor view, and pull the started Intent of a
 * given class so the next screen can be built from it. The server checks the old password and SMS
 * codes, and lastSmsCode reads the code it issued. Local rule failures and server refusals both
 * show as toasts.
 */
package com.quaralia.app.mobileshield.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.quaralia.app.R;
import com.quaralia.app.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.quaralia.app.TestSupport.waitFor;
import static com.quaralia.app.view.LoginTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Password change, no-password screen, SMS verification, event 20200226.
 */
@RunWith(RobolectricTestRunner.class)
public class BztPasswordScreensTest extends ShieldTestSupport {

    /**
     * Sets the text directly; no key events or focus changes are simulated.
     */
    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reuses the base tap on the decor view, so the looper is idled after each click.
     */
    private static void tap(Activity activity, int id) {
        tap(activity.getWindow().getDecorView(), id);
    }

    private static void fillPasswords(Activity activity, String newPwd, String confirm) {
        fill(activity, R.id.et_newpassword, newPwd);
        fill(activity, R.id.et_confirmnewpassword, confirm);
    }

    /**
     * setup() takes the activity through create, start and resume; a null intent is allowed for
     * screens that need no extras.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Pops started intents in order and skips the rest until one targets cls; skipped intents are
     * gone for later calls, and running out throws an AssertionError.
     */
    private static Intent started(Activity activity, Class<?> cls) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(cls.getName() + " not started");
    }

    @Test
    public void passwordChangeReturnsToLoginWhichOpensPasswordLoginWhereTheNewPasswordWorks() throws Exception {
        loginAs(DEMO);
        // The edit screen is opened after login because the server checks the old password for the
        // logged-in user.
        BztEditPasswordActivity edit = open(BztEditPasswordActivity.class, null);
        fill(edit, R.id.et_password, "Demo1234");
        fillPasswords(edit, "Change88", "Change88");
        tap(edit, R.id.btn_login);
        // The screen finishes only after the server accepted the change.
        waitFor(edit::isFinishing);
        Intent toLogin = started(edit, BztLoginActivity.class);
        // the login screen starts after the event was posted and still opens password login
        BztLoginActivity login = open(BztLoginActivity.class, toLogin);
        BztPswLoginActivity pswLogin = open(BztPswLoginActivity.class, started(login, BztPswLoginActivity.class));
        fill(pswLogin, R.id.et_loginid, DEMO);
        fill(pswLogin, R.id.et_pwd, "Change88");
        tap(pswLogin, R.id.btn_login);
        // Waits until password login has started the next screen, which then must be MainActivity.
        waitFor(() -> shadowOf(pswLogin).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(pswLogin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editPasswordChecksItsRulesLocallyAndShowsTheServersRefusal() throws Exception {
        loginAs(DEMO);
        BztEditPasswordActivity edit = open(BztEditPasswordActivity.class, null);
        tap(edit, R.id.btn_login);
        waitForToast("请输入原密码！");
        fill(edit, R.id.et_password, "Demo1234");
        tap(edit, R.id.btn_login);
        waitForToast("请输入新密码！");
        fillPasswords(edit, "Demo1234", "Demo1234");
        tap(edit, R.id.btn_login);
        waitForToast("新密码不能和原密码相同！");
        fillPasswords(edit, "Change88", "Change89");
        tap(edit, R.id.btn_login);
        waitForToast("2次密码输入不一致！");
        // A wrong old password passes every local rule, so the refusal comes from the server and
        // the screen stays open.
        fill(edit, R.id.et_password, "Wrong123");
        fillPasswords(edit, "Change88", "Change88");
        tap(edit, R.id.btn_login);
        waitForToast("原密码错误");
        assertFalse(edit.isFinishing());
    }

    @Test
    public void forgotPasswordVerifiesBySmsSetsThePasswordAndClosesBothScreens() throws Exception {
        loginAs(DEMO);
        BztEditPasswordActivity edit = open(BztEditPasswordActivity.class, null);
        tap(edit, R.id.tv_forgotpassword);
        Intent toVerify = started(edit, BztVerificationCodeActivity.class);
        // From the edit screen the verification is opened with isexitapp set to "0".
        assertEquals("0", toVerify.getStringExtra("isexitapp"));
        BztVerificationCodeActivity verify = open(BztVerificationCodeActivity.class, toVerify);
        tap(verify, R.id.bt_getcode);
        waitForToast(verify.getString(R.string.vcode_sent));
        // Once the code is sent the get-code button is disabled.
        assertFalse(verify.findViewById(R.id.bt_getcode).isEnabled());
        // Uses the code the server issued for DEMO.
        fill(verify, R.id.et_yzm, server.lastSmsCode(DEMO));
        fillPasswords(verify, "Reset888", "Reset888");
        tap(verify, R.id.btn_confirm);
        waitFor(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        // When the verification returns OK, the edit screen finishes and passes RESULT_OK on.
        shadowOf(edit).receiveResult(toVerify, Activity.RESULT_OK, null);
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    @Test
    public void noPasswordScreenOpensVerificationAndClosesOnlyWhenItReturnsOk() {
        // No login is needed to open the no-password screen.
        BztNoPasswordEditActivity screen = open(BztNoPasswordEditActivity.class, null);
        tap(screen, R.id.btn_confirm);
        Intent toVerify = started(screen, BztVerificationCodeActivity.class);
        assertEquals("0", toVerify.getStringExtra("show"));
        // A cancelled verification leaves the screen open; only RESULT_OK closes it.
        shadowOf(screen).receiveResult(toVerify, Activity.RESULT_CANCELED, null);
        assertFalse(screen.isFinishing());
        shadowOf(screen).receiveResult(toVerify, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void verificationRefusesAWrongCodeOrUnmatchedPasswordsAndTheRightCodeStillWorks() throws Exception {
        loginAs(DEMO);
        BztVerificationCodeActivity verify = open(BztVerificationCodeActivity.class, null);
        tap(verify, R.id.bt_getcode);
        waitForToast(verify.getString(R.string.vcode_sent));
        String code = server.lastSmsCode(DEMO);
        // Picks a code that differs from the issued one: 111111 if the issued code is 000000,
        // otherwise 000000.
        fill(verify, R.id.et_yzm, code.equals("000000") ? "111111" : "000000");
        fillPasswords(verify, "Reset888", "Reset889");
        tap(verify, R.id.btn_confirm);
        // Mismatched passwords are refused locally before the code is checked.
        waitForToast(verify.getString(R.string.setpwd_not_same));
        fillPasswords(verify, "Reset888", "Reset888");
        tap(verify, R.id.btn_confirm);
        // With matching passwords the wrong code reaches the server, which refuses it, and the
        // screen stays open.
        waitForToast("验证码错误或已过期");
        assertFalse(verify.isFinishing());
        // The issued code still works after a failed attempt.
        fill(verify, R.id.et_yzm, code);
        tap(verify, R.id.btn_confirm);
        waitFor(verify::isFinishing);
    }
}
