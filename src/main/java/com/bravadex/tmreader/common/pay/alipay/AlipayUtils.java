/*
 * Reflection helpers for the Alipay SDK: one detaches a WebView from the SDK's H5 pay activity,
 * and the other clears a static field in an SDK class after each payment in AlipayPay.
 */
package com.bravadex.tmreader.common.pay.alipay;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.reflect.ReflectHelper;
import com.melnetro.android.AppConfig;

/**
 * 支付宝工具类
 */
public class AlipayUtils {

    private static final boolean DEBUG = AppConfig.DEBUG;

    public static void fixAlipayMemoryLeak(Activity activity) {
        if (activity == null) {
            return;
        }
        final String activityCN = activity.getClass().getCanonicalName();
        // Only this exact class name is handled; for any other activity the method does nothing.
        if (TextUtils.equals(activityCN, "com.alipay.sdk.app.H5PayActivity")) {
            ReflectHelper reflect = ReflectHelper.on(activity);
            Object field = reflect.getField("a");
            if (DEBUG) {
                LogUtils.error("AlipayMemoryLeak", "AlipayMemoryLeak.resolveMemoryLeak activity = " + activityCN + ","
                        + "  field = " + field);
            }
            // The reflected value is acted on only when it is a WebView whose parent is a
            // ViewGroup, so a null or different value is ignored.
            if (field instanceof WebView) {
                WebView webView = (WebView) field;
                ViewParent parentView = webView.getParent();
                if (parentView instanceof ViewGroup) {
                    ViewGroup decorView = (ViewGroup) parentView;
                    decorView.removeView(webView);
                }
            }
        }
    }

    /**
     * 通过反射将支付宝SDK中 com.alipay.sdk.packet.d 的静态字段 t 置空
     */
    public static void disableAlipayPacketTrace() {
        try {
            ReflectHelper.onClass("com.alipay.sdk.packet.d").setField("t", (Object) null);
        } catch (Throwable t) {

        }
    }

}
