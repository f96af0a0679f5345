/*
 * Routes a tap on a push notification to the screen named in its payload. Taps arrive in two ways:
 * through launch, which marks the intent with "_jumpFrom" and "_jumpData" for onCreate to read,
 * and through the onClickMiPushMessage override for the Mi channel. Both paths pass the payload
 * and a source tag to scheduleJumpPage. That method posts dispatchJumpPage to the main handler and
 * finishes the activity afterwards. dispatchJumpPage opens the splash screen when the payload is
 * empty or its version range does not cover the running app, and otherwise hands the payload's
 * data to OpenHandler.dispatchJump.
 */
package com.bravadex.tmreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bravadex.android.push.MiPushClickActivity;
import com.bravadex.android.push.PushManager;
import com.bravadex.android.utils.AppUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.app.ActivityUtils;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.external.push.VersionRangeConfig;
import com.bravadex.tmreader.common.jump.OpenHandler;
import com.melnetro.android.AppConfig;

/**
 * 点击状态栏通知条目后跳转页面
 */
public class PushClickActivity extends MiPushClickActivity {
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * 启动推送点击页面
     */
    public static void launch(Context context, String customData) {
        // The two extras are the contract with onCreate: a non-empty "_jumpFrom" is what makes
        // onCreate dispatch, and "_jumpData" carries the raw payload.
        Intent intent = new Intent(context, PushClickActivity.class);
        intent.putExtra("_jumpFrom", "push");
        intent.putExtra("_jumpData", customData);
        ActivityUtils.startActivityFromContext(context, intent);
        ActivityUtils.transitionRight();

        if (DEBUG) {
            PushManager.logProcessInfo(context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String customData = intent.getStringExtra("_jumpData");
        String from = intent.getStringExtra("_jumpFrom");

        // Only intents carrying the "_jumpFrom" marker set by launch are dispatched from here.
        if (!TextUtils.isEmpty(from)) {
            if (DEBUG) {
                LogUtils.error("PushClickActivity", "点击友盟通道通知栏消息");
            }
            // 用户点击友盟通知栏推送消息
            scheduleJumpPage(customData, from);
        }
    }

    /**
     * 点击小米推送的通知处理
     *
     * @param customData 业务层传递的参数
     */
    @Override
    protected void onClickMiPushMessage(String customData) {
        if (DEBUG) {
            LogUtils.error("PushClickActivity", "点击小米通道通知栏消息");
        }
        // The source tag is used only in debug logging inside dispatchJumpPage, so the Mi and
        // launch paths otherwise behave the same.
        scheduleJumpPage(customData, "push_mi");
    }

    /**
     * 延迟处理页面跳转
     */
    private void scheduleJumpPage(final String customData, final String from) {
        // The jump runs on a later pass of the main looper, after onCreate or the Mi callback has
        // returned. The finally block finishes this activity whether the dispatch succeeds or
        // throws.
        MelneTroApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    dispatchJumpPage(customData, from);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    finish();
                }
            }
        });
    }

    /**
     * 根据消息类型分发跳转页面
     */
    private void dispatchJumpPage(String customData, String from) {
        if (DEBUG) {
            LogUtils.info("PushClickActivity", "dispatchJumpPage: start======");
            LogUtils.info("PushClickActivity", "       from: " + from);
            LogUtils.info("PushClickActivity", "       customData: " + customData);
        }

        // A null or empty payload cannot be parsed for a target, so the user lands on the splash
        // screen instead.
        if (TextUtils.isEmpty(customData)) {
            OpenHandler.openSplash(this);
            return;
        } else {
            // The raw payload is read through VersionRangeConfig, which supplies both the jump
            // data and the version range checked below.
            VersionRangeConfig versionConfig = new VersionRangeConfig(customData);
            String data = versionConfig.getData();

            OpenHandler.hasActivities();

            // version range matches
            boolean versionMatched = versionConfig.isVersionSupported();

            if (DEBUG) {
                LogUtils.info("PushClickActivity", "       版本信息: " + AppUtils.getVersionName()
                        + ", minVer: " + versionConfig.getMinVersion() + ",maxVer: " + versionConfig.getMaxVersion());
            }

            // When the running version is outside the payload's range, the payload's target is
            // ignored and the splash screen opens instead.
            if (!versionMatched) {
                if (DEBUG) {
                    LogUtils.error("PushClickActivity", "       版本不匹配: 默认跳转方式");
                }
                // 默认跳转方式
                OpenHandler.openSplash(this);
            } else {
                OpenHandler.dispatchJump(this, data);
            }
        }
        if (DEBUG) {
            LogUtils.error("PushClickActivity", "dispatchJumpPage: end======");
        }
    }
}
