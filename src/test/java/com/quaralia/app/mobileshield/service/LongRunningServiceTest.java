/*
 * Checks the stay timeout of the message-queue page: opening BztRabitMQEjsActivity starts
 * LongRunningService, the service sets one elapsed-realtime wakeup alarm 30 minutes ahead, and
 * firing that alarm shows a hint whose positive button finishes the page. Robolectric only records
 * started services, so the service is built from the recorded intent. Once the page is destroyed
 * the service is stopped and run down, no alarm is left, and a direct broadcast to AlarmReceiver
 * shows no new dialog.
 */
package com.quaralia.app.mobileshield.service;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.quaralia.app.R;
import com.quaralia.app.mobileshield.view.BztRabitMQEjsActivity;
import com.quaralia.ejs.bean.EJSBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 消息队列页的停留超时：页面打开即启动 LongRunningService，30分钟闹钟由 AlarmReceiver 提示并关闭页面。
 */
@RunWith(RobolectricTestRunner.class)
public class LongRunningServiceTest {
    @Test
    public void openPageStartsAThirtyMinuteAlarmThatClosesItWithAHint() {
        Application app = RuntimeEnvironment.getApplication();
        Intent open = new Intent(app, BztRabitMQEjsActivity.class).putExtra("bean", new EJSBean("http://127.0.0.1:9/mq.html"));
        ActivityController<BztRabitMQEjsActivity> page = Robolectric.buildActivity(BztRabitMQEjsActivity.class, open).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LongRunningService.class.getName(), started.getComponent().getClassName());
        // Runs the service's start with flags 0 and start id 1, which is where it schedules the
        // alarm.
        ServiceController<LongRunningService> service = Robolectric.buildService(LongRunningService.class, started).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Application.ALARM_SERVICE);
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // 30 * 60 * 1000 is 1800000 ms; Robolectric's clock does not move between scheduling and
        // this check, so the sum matches exactly.
        assertEquals(SystemClock.elapsedRealtime() + 30 * 60 * 1000, alarm.getTriggerAtMs());

        // Firing sends the alarm's pending intent; idling delivers it to the receiver that shows
        // the hint.
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog hint = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.mq_overtime_hint), shadowOf(hint).getMessage().toString());
        hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.get().isFinishing());

        page.destroy();   // 页面关闭：停止服务，闹钟取消，之后的广播不再提示
        assertEquals(LongRunningService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The stop is only recorded, so the service is destroyed by hand; that is what cancels the
        // alarm.
        service.destroy();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is still the first hint, so the broadcast made no new one.
        assertSame(hint, ShadowAlertDialog.getLatestDialog());
    }
}
