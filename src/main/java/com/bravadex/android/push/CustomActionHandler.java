/*
 * Callback the app supplies to handle a clicked push notification's custom action in place of
 * Umeng's default.
 */
package com.bravadex.android.push;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * 推送通知点击时自定义行为的处理接口
 */
public interface CustomActionHandler {

    void dealWithCustomAction(Context context, UMessage msg);

}
