/*
 * Handles a tapped push notification by passing the message's custom payload to PushClickActivity,
 * and logs the hand-off first when push debugging is on.
 */
package com.bravadex.tmreader.common.external.push;

import android.content.Context;

import com.bravadex.android.push.CustomActionHandler;
import com.bravadex.android.push.PushManager;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.activity.PushClickActivity;
import com.umeng.message.entity.UMessage;

/**
 * 通知栏通知被点击后的处理类。
 */
public class PushClickHandler implements CustomActionHandler {
    public static final boolean DEBUG = PushManager.DEBUG;

    @Override
    public void dealWithCustomAction(Context context, UMessage message) {
        if (DEBUG) {
            LogUtils.info("PushClickActivity", "NotificationClickHandler dealWithCustomAction() --> 打开 PushClickActivity");
        }
        // Only the message's custom field is forwarded to the activity; the other message fields
        // are not passed on.
        PushClickActivity.launch(context, message.custom);
    }

}
