/*
 * Turns a stream of telephony call-state changes into a missed-call notification.
 * onCallStateChanged keeps the ringing number and the previous state in static fields, so every
 * instance shares them. When RINGING is followed directly by IDLE, it calls showMissedCall, which
 * posts a notification that opens the dialer on the caller's number when tapped. Any other state,
 * such as OFFHOOK after answering, only updates lastState, so a later IDLE is not counted as
 * missed.
 */
package com.quaralia.app.presenter;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quaralia.app.R;

/**
 * 来电状态监听：响铃后未接听就挂断，提示一条未接来电通知
 * 每次广播都会新建监听，故状态保存在静态变量中
 */
public class CallStateListener {
    private static final String CHANNEL_ID = "missed_call";
    /**
     * Because the id is fixed, each new missed call replaces the previous notification instead of
     * adding another.
     */
    private static final int NOTIFY_ID = 0x3001;

    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static String ringingNumber = "";

    private Context context;

    public CallStateListener(Context context) {
        // Keeps the application context, so the listener never holds on to a short-lived receiver
        // or activity context.
        this.context = context.getApplicationContext();
    }

    public void onCallStateChanged(int state, String incomingNumber) {
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            // A null number is stored as "", which makes showMissedCall use the unknown-caller
            // text and add no tap action.
            ringingNumber = incomingNumber == null ? "" : incomingNumber;
        } else if (state == TelephonyManager.CALL_STATE_IDLE && lastState == TelephonyManager.CALL_STATE_RINGING) {
            // 响铃后直接回到空闲：未接来电
            showMissedCall(ringingNumber);
            // Reset after use; the next RINGING state sets it again.
            ringingNumber = "";
        }
        // Updated only after the check above, so the check compares against the previous state.
        // For example, RINGING then OFFHOOK then IDLE leaves lastState at OFFHOOK when IDLE
        // arrives, so no notification is shown.
        lastState = state;
    }

    private void showMissedCall(String number) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Notification channels exist only from Android 8.0; creating one again with the same id
        // just updates its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.call_missed_title), NotificationManager.IMPORTANCE_DEFAULT));
        }
        String text = TextUtils.isEmpty(number) ? context.getString(R.string.call_missed_unknown) : number;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_call_missed)
                .setContentTitle(context.getString(R.string.call_missed_title))
                .setContentText(text)
                .setAutoCancel(true);
        // Only a known number gets a call-back action; an empty one gives a plain notification.
        if (!TextUtils.isEmpty(number)) {
            // 点击回拨
            Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            // NEW_TASK is needed because the dial intent is started from the application context,
            // not from an activity.
            dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_IMMUTABLE is added only from Android 6.0 (M), where the flag exists.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            builder.setContentIntent(PendingIntent.getActivity(context, 0, dial, flags));
        }
        manager.notify(NOTIFY_ID, builder.build());
    }
}
