/*
 * Wraps one NotificationCompat.Builder and the NotificationManager for posting notifications. The
 * setters store the title, text, ticker, intent and auto-cancel flag, and each showNotify call
 * copies them onto the builder and posts under the given id. The builder and these fields persist
 * across calls on one instance, so a later showNotify reuses earlier settings unless they are
 * changed.
 */
package com.quaralia.app.mobileshield.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.quaralia.core.util.common.IntentUtil;
import com.quaralia.core.util.reflect.ResManager;

public class NotificationUtil {

    private NotificationCompat.Builder builder;
    private NotificationManager manager;
    private String title;
    private Context context;
    private Intent intent;
    private String ticker;
    private String text;
    /**
     * Passed to setAutoCancel, so by default the notification disappears when tapped.
     */
    private boolean autoCancel = true;//是否主动取消Notification，默认true

    /**
     * 创建notification通知管理
     */
    public NotificationUtil(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(context);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setAutoCancel(boolean autoCancel) {
        this.autoCancel = autoCancel;
    }

    /**
     * type 【-1:不通知 0:不设置提示方式 1：声音 2：震动 其他：全部】 for 8.0 notification
     *
     * @param type
     */
    public void showNotify(int NotifyID, String type) {
        // "-1" posts nothing; "0" leaves the builder's defaults as they are, which may still hold
        // a value from an earlier call on this instance; any other string, including null, falls
        // to DEFAULT_ALL.
        if ("-1".equals(type)) {
            return;
        }
        if ("0".equals(type)) {

        } else if ("1".equals(type)) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        } else if ("2".equals(type)) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        } else {
            builder.setDefaults(Notification.DEFAULT_ALL);
        }
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        builder.setSmallIcon(ResManager.getMipmapInt("ic_launcher"));
        // A missing intent is replaced by the default intent and stored in the field, so later
        // calls reuse it.
        if (null == intent) {
            intent = IntentUtil.getDefaultIntent(context);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8.0 and later, the channel id is the notify id as text, so id 7 uses
            // channel "7"; each channel is created with low importance, and creating an existing
            // id again adds no second channel.
            NotificationChannel channel = new NotificationChannel(NotifyID + "", "NotificationFromUtil", NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
            builder.setChannelId(NotifyID + "").build();
        }
        // NotifyID doubles as the PendingIntent request code, so notifications with different ids
        // keep distinct PendingIntents, while FLAG_UPDATE_CURRENT refreshes the extras when an id
        // repeats.
        PendingIntent pi = PendingIntent.getActivity(context, NotifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (TextUtils.isEmpty(ticker)) {
            ticker = "您收到了一条新消息";
        }
        builder.setContentTitle(title).setContentText(text).setTicker(ticker).setAutoCancel(autoCancel).setContentIntent(pi);
        Notification notification = builder.build();
        manager.notify(NotifyID, notification);
    }

    /**
     * type  for other notification
     */
    public void showNotify(int NotifyID, int type) {

        // type is handed to setDefaults unchanged, so it takes the Notification.DEFAULT_* bit
        // flags; this variant creates no channel.
        builder.setDefaults(type);
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        builder.setSmallIcon(ResManager.getMipmapInt("ic_launcher"));
        if (null == intent) {
            intent = IntentUtil.getDefaultIntent(context);
        }
        PendingIntent pi = PendingIntent.getActivity(context, NotifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (TextUtils.isEmpty(ticker)) {
            ticker = "您收到了一条新消息";
        }
        builder.setContentTitle(title).setContentText(text).setTicker(ticker).setAutoCancel(autoCancel).setContentIntent(pi);
        Notification notification = builder.build();
        manager.notify(NotifyID, notification);
    }
}
