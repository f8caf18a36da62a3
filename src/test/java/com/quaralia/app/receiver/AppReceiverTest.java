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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppReceiverTest {
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        UserSession.getInstance().setUserInfo("{\"userguid\":\"u-1\"}");
    }

    /** 通话状态变为 state 时系统发出的广播 */
    private void phoneState(int state, String number) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        Intent intent = new Intent("android.intent.action.PHONE_STATE");
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void missedCallIsRemindedWhenTheSwitchIsOn() {
        ConfigStore.put(AppContext.getConfigKey(), "1");
        phoneState(TelephonyManager.CALL_STATE_RINGING, "13900000001");
        phoneState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(1, shadowOf(notifications).size());
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("13900000001", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // 通讯录组件不在本应用中：按名称加载失败，不影响提醒
        assertFalse(PluginRouter.getInstance().getActions().containsKey("contact.provider"));
    }

    @Test
    public void noReminderWhenSwitchedOffOrAnswered() {
        phoneState(TelephonyManager.CALL_STATE_RINGING, "13900000002");
        phoneState(TelephonyManager.CALL_STATE_IDLE, null);
        ConfigStore.put(AppContext.getConfigKey(), "1");
        phoneState(TelephonyManager.CALL_STATE_RINGING, "13900000003");
        phoneState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(shadowOf(app).getRegisteredReceivers().size() > 0);
    }
}
