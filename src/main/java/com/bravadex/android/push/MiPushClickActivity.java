/*
 * Handles a click on a notification delivered through the Xiaomi channel. It reads the intent's
 * "body" extra as JSON, takes the "custom" string from its nested "body" object, and passes that
 * string to onClickMiPushMessage, which subclasses override to act on it.
 */
package com.bravadex.android.push;

import android.content.Intent;
import android.util.Log;

import com.umeng.message.UmengNotifyClickActivity;

import org.json.JSONObject;

/**
 * 小米推送通知点击事件组件
 */
public class MiPushClickActivity extends UmengNotifyClickActivity {

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        String miPushBody = intent.getStringExtra("body");
        if (PushManager.DEBUG) {
            Log.i("MiPushClickActivity", "MiPush body= " + miPushBody);
        }
        try {
            // Malformed JSON throws here; the catch only logs it, so onClickMiPushMessage is not
            // called for that click.
            JSONObject jsonObject = new JSONObject(miPushBody);
            JSONObject jsonBody = jsonObject.optJSONObject("body");
            String customActionData = "";
            if (jsonBody != null) {
                customActionData = jsonBody.optString("custom");
            }
            // Receives an empty string when either the nested body object or its custom key is
            // missing.
            onClickMiPushMessage(customActionData);
        } catch (Exception e) {
            e.printStackTrace();
            if (PushManager.DEBUG) {
                Log.i("MiPushClickActivity", "MiPush body= " + miPushBody);
            }
        }
    }

    /**
     * @param customAction 推送消息中自定义的数据
     */
    protected void onClickMiPushMessage(String customAction) {
        // The default only logs in debug mode, so clicks do nothing until a subclass overrides
        // this.
        if (PushManager.DEBUG) {
            Log.e("MiPushClickActivity", "需要复写 onClickMiPushMessage 方法,实现离现时,通过小米推送消息的点击处理");
        }
    }
}
