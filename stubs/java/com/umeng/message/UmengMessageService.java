/*
 * Stand-in for the Umeng push SDK, written for this project: there is no push service here, so
 * registration never succeeds and a message arrives only when a caller hands one in.
 */
package com.umeng.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives each message intent started at it, and the tap on a plain notification that
 * UmengMessageHandler posted, which goes to the app's click handler with its message.
 */
public abstract class UmengMessageService extends Service {

    static final String EXTRA_CLICK = "notification_click";

    public abstract void onMessage(Context context, Intent intent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra(EXTRA_CLICK, false)) {
            try {
                UMessage msg = new UMessage(new JSONObject(intent.getStringExtra("body")));
                msg.message_id = intent.getStringExtra("id");
                msg.task_id = intent.getStringExtra("task_id");
                PushAgent.getInstance(this).getNotificationClickHandler().dealWithCustomAction(this, msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (intent != null) {
            onMessage(this, intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
