/*
 * Stand-in for the Umeng push SDK, written for this project: there is no push service here, so
 * registration never succeeds and a message arrives only when a caller hands one in.
 */
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.umeng.message.entity.UMessage;

/**
 * Shows a "notification" message in the notification bar: the app's own notification, or a plain
 * one where the app gives none.
 */
public class UmengMessageHandler {

    private static final String CHANNEL_ID = "push";

    public void handleMessage(Context context, UMessage msg) {
        if (!"notification".equals(msg.display_type)) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = getNotification(context, msg);
        if (notification == null) {
            notification = plainNotification(context, msg);
        }
        if (manager != null) {
            manager.notify(notificationId(msg), notification);
        }
    }

    /**
     * The library's own notification; an app's handler may return its own, or null for none.
     */
    public Notification getNotification(Context context, UMessage msg) {
        return plainNotification(context, msg);
    }

    private static int notificationId(UMessage msg) {
        return msg.message_id != null ? msg.message_id.hashCode() : 0;
    }

    /**
     * A plain notification with the message's title, text and ticker. Its tap starts the app's
     * push intent service with the message, which hands it to the click handler.
     */
    private static Notification plainNotification(Context context, UMessage msg) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push",
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Class<? extends UmengMessageService> service = PushAgent.getInstance(context).getPushIntentServiceClass();
        if (service != null) {
            Intent click = new Intent(context, service).putExtra(UmengMessageService.EXTRA_CLICK, true)
                    .putExtra("body", msg.getRaw().toString())
                    .putExtra("id", msg.message_id).putExtra("task_id", msg.task_id);
            builder.setContentIntent(PendingIntent.getService(context, notificationId(msg), click,
                    PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0)));
        }
        return builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(msg.title)
                .setContentText(msg.text)
                .setTicker(msg.ticker)
                .setAutoCancel(true)
                .build();
    }
}
