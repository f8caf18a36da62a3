/*
 * Arms a one-shot wake-up alarm each time the service receives a start command and cancels that
 * alarm when the service is destroyed; the alarm's broadcast goes to AlarmReceiver.
 */
package com.quaralia.app.mobileshield.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;

public class LongRunningService extends Service {

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // 30 分钟后唤醒设备，并发送广播给 AlarmReceiver
        manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 30 * 60 * 1000, PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0));

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // This PendingIntent must match the one built in onStartCommand, with the same request
        // code and the same target, for cancel to find the alarm.
        PendingIntent p = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0);
        alarmManager.cancel(p);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
