/*
 * Handles incoming push messages. Each message first passes two gates built from its custom
 * payload: a message marked ignorable is dropped while push is switched off, and a message whose
 * version range is unsupported is always dropped. Only the notification display type goes on to
 * the base class's dispatch. Custom messages are only logged, and other types are silently
 * ignored.
 */
package com.bravadex.tmreader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.push.PushMessageBaseService;
import com.bravadex.tmreader.common.external.push.PushSwitch;
import com.bravadex.tmreader.common.external.push.VersionRangeConfig;
import com.melnetro.android.AppConfig;
import com.umeng.message.entity.UMessage;

/**
 * 用户自定义的服务，需要继承 {@link PushMessageBaseService}
 */
public class PushMessageService extends PushMessageBaseService {

    final private static boolean DEBUG = AppConfig.DEBUG;

    @Override
    protected void onPushMessage(Context context, UMessage umsg) {
        if (DEBUG) {
            Log.i("PushMessageService", "============ onMessage() start =============");
            Log.d("PushMessageService", "    display_type=" + umsg.display_type);
            Log.d("PushMessageService", "    title=" + umsg.title);
            Log.d("PushMessageService", "    text=" + umsg.text);
            Log.d("PushMessageService", "    ticker=" + umsg.ticker);
            Log.d("PushMessageService", "    custom=" + umsg.custom);
            Log.i("PushMessageService", "============ onMessage() end =============");
        }

        VersionRangeConfig versionConfig = new VersionRangeConfig(umsg.custom);
        // Both conditions must hold, so a non-ignorable message still gets through when push is
        // switched off.
        if (!PushSwitch.isPushEnabled() && versionConfig.isIgnorable()) {
            if (DEBUG) {
                Log.d("PushMessageService", "PUSH开关关闭, 且消息可忽略");
            }
            return;
        }
        // The version check runs even when push is enabled.
        if (!versionConfig.isVersionSupported()) {
            if (DEBUG) {
                Log.e("PushMessageService", "PUSH 版本不匹配, 忽略消息");
            }
            return;
        }

        if (TextUtils.equals("notification", umsg.display_type)) {
            if (DEBUG) Log.d("PushMessageService", "通知消息, 使用默认方式处理");
            dispatchMessage(context, umsg);
        } else if (TextUtils.equals("custom", umsg.display_type)) {
                if (DEBUG) Log.e("PushMessageService", "暂不支持自定义消息 ");
        }
    }
}
