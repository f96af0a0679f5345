/*
 * Callback that builds the Notification shown for an incoming push message, replacing Umeng's
 * default one.
 */
package com.bravadex.android.push;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * 创建通知栏对象的回调接口
 */
public interface NotificationProvider {

    Notification getNotification(Context context, UMessage umsg);

}
