/*
 * Abstract base for the service Umeng delivers push messages to. onMessage rebuilds a UMessage
 * from the intent's JSON "body" extra plus its separate id and task_id extras, then hands the
 * message to the subclass's onPushMessage. A subclass may call dispatchMessage to pass a message
 * on to the agent's registered handler, which becomes PushManager's adapter once
 * setNotificationProvider has run.
 */
package com.bravadex.android.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

/**
 * 友盟推送消息接收服务
 */
public abstract class PushMessageBaseService extends UmengMessageService {

    @Override
    public void onMessage(Context context, Intent intent) {
        try {
            String message = intent.getStringExtra("body");
            // Malformed JSON throws here; the catch below only logs it, so onPushMessage is
            // skipped for that message.
            JSONObject json = new JSONObject(message);
            UMessage msg = new UMessage(json);
            // id and task_id travel as their own intent extras, not inside the JSON body, so they
            // are set after the UMessage is built.
            msg.message_id = intent.getStringExtra("id");
            msg.task_id = intent.getStringExtra("task_id");

            if (PushManager.DEBUG) {
                Log.i("PushMessageServiceBase", "============ onMessage() start =============");
                Log.d("PushMessageServiceBase", "    message=" + message);
                Log.d("PushMessageServiceBase", "    display_type=" + msg.display_type);
                Log.i("PushMessageServiceBase", "============ onMessage() end =============");
            }
            onPushMessage(context, msg);
        } catch (Exception e) {
            e.printStackTrace();
            if (PushManager.DEBUG) {
                Log.e("PushMessageServiceBase", "onMessage() Exception: " + e);
            }
        }
    }

    public void dispatchMessage(Context context, final UMessage msg) {
        try {
            // Exceptions from the handler are caught and logged, never rethrown to the caller.
            PushAgent.getInstance(context).getMessageHandler().handleMessage(context, msg);
        } catch (Exception e) {
            e.printStackTrace();
            if (PushManager.DEBUG) {
                Log.e("PushMessageServiceBase", "onMessage() Exception: " + e);
            }
        }
    }

    /**
     * 处理推送过来的消息
     * @param context 上下文
     * @param msg 推送过来的消息
     */
    protected abstract void onPushMessage(Context context,final UMessage msg);

}
