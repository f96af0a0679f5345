/*
 * Provides independent static helpers for browser pages: hiding the soft keyboard for a view's
 * window, setting a WebView's user agent from the shared network parameters, and building a
 * "javascript:" URL that calls a named function.
 */
package com.bravadex.tmreader.common.browser.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.common.network.model.NetworkParams;
import com.melnetro.android.AppConfig;

public class BrowserUtils {

    public static boolean hideSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return false;
        } else {
            InputMethodManager inputMgr = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMgr != null) {
                // Flags 0 requests no extra hide behaviour, and the result tells whether the
                // keyboard was hidden.
                return inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } else {
                return false;
            }
        }
    }

    public static void applyUserAgent(WebView webView){
        if (null!=webView)
        {
            String userAgent = NetworkParams.getInstance().getUserAgent();
            webView.getSettings().setUserAgentString(userAgent);
        }
    }

    public static String buildJsCallback(String call, String params) {
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:");
        builder.append(call);
        // For example, call "f" with params "x" gives "javascript:f('x')", while null or empty
        // params give "javascript:f()".
        if (params == null || TextUtils.isEmpty(params)) {
            builder.append("()");
        } else {
            builder.append("('");
            builder.append(params);
            builder.append("')");
        }
        String callBackWeb = builder.toString();
        // The built URL is logged only when debug is on.
        if (AppConfig.DEBUG) {
            LogUtils.info("Utils", "callBackWeb:" + callBackWeb);
        }
        return callBackWeb;
    }
}
