/*
 * Drives the app's phone-state broadcast handling under Robolectric. A missed call, meaning
 * ringing followed by idle, must post exactly one notification whose text is the caller's number,
 * and only when the per-user switch in ConfigStore is "1". Each simulated broadcast first sets the
 * call state on the shadow telephony service. It then delivers the intent by idling the main
 * looper and returns the notification manager, so counts accumulate across a test. The switch off,
 * or a call answered with off-hook before idle, must leave no notification.
 */
package com.quaralia.app.receiver;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.quaralia.core.config.AppContext;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.plugin.router.PluginRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.telephony.TelephonyManager.CALL_STATE_IDLE;
import static android.telephony.TelephonyManager.CALL_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.CALL_STATE_RINGING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** 系统在通话状态变化时发出的广播，返回已有的通知 */
    private NotificationManager phoneState(int state, String number) {
        // The permission is granted before every broadcast, so the handler can read the phone
        // state.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The intent carries only the number, with no state extra, so the call state the handler
        // sees comes from the shadow telephony manager.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Broadcasts are queued on the main looper. Without idling, no receiver would have run
        // before the notifications are counted.
        shadowOf(Looper.getMainLooper()).idle();
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void missedCallSwitch(String value) {
        // The user is set before the config key is fetched on the next line.
        UserSession.getInstance().setUserInfo("{\"userguid\":\"u-1\"}");
        ConfigStore.put(AppContext.getConfigKey(), value);
    }

    @Test
    public void missedCallIsRemindedWhenTheSwitchIsOn() {
        missedCallSwitch("1");
        phoneState(CALL_STATE_RINGING, "13900000001");
        // The idle broadcast carries no number. The notification text therefore relies on the
        // number remembered from the earlier ringing broadcast.
        NotificationManager manager = phoneState(CALL_STATE_IDLE, null);
        assertEquals(1, shadowOf(manager).size());
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("13900000001", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // 通讯录组件不在本应用中：按名称加载失败，不影响提醒
        assertFalse(PluginRouter.getInstance().getActions().containsKey("contact.provider"));
    }

    @Test
    public void noReminderWhenSwitchedOffOrAnswered() {
        missedCallSwitch("0");
        phoneState(CALL_STATE_RINGING, "13900000002");
        phoneState(CALL_STATE_IDLE, null);
        missedCallSwitch("1");
        phoneState(CALL_STATE_RINGING, "13900000003");
        phoneState(CALL_STATE_OFFHOOK, null);
        // The manager is shared, so zero here covers both sequences: ringing then idle with the
        // switch at "0", and ringing, off-hook, then idle with it at "1".
        assertEquals(0, shadowOf(phoneState(CALL_STATE_IDLE, null)).size());
    }
}
