/*
 * Stand-in for the Umeng push SDK, written for this project: there is no push service here, so
 * registration never succeeds and a message arrives only when a caller hands one in.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * What a tap on a push notification does.
 */
public class UmengNotificationClickHandler {

    /**
     * A message's custom action; the default does nothing with it.
     */
    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
