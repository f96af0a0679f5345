/*
 * Supplies the notification to display for a push message; getNotification returns null for every
 * message, and the constructor does nothing.
 */
package com.bravadex.tmreader.common.external.push;

import android.app.Notification;
import android.content.Context;

import com.bravadex.android.push.NotificationProvider;
import com.umeng.message.entity.UMessage;

/**
 * 通知栏通知内容处理类。
 */
public class PushNotificationHandler implements NotificationProvider {

    public PushNotificationHandler() {
    }

    @Override
    public Notification getNotification(Context context, UMessage message) {
        return null;
    }

}
