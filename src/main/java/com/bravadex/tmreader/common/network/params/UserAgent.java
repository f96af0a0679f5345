/*
 * Builds the user agent once and caches it in a static field. It asks WebSettings for the default
 * on API 17 and above, falls back to a temporary WebView's settings, then appends app version,
 * soft id and place id.
 */
package com.bravadex.tmreader.common.network.params;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bravadex.tmreader.app.BaseApplication;
import com.bravadex.tmreader.common.network.model.NetworkParams;

public class UserAgent {
    private static String userAgent;

    public static String getUserAgent() {
        // Any non-null value, including "", ends the lookup, so a first build that produced
        // nothing is not retried.
        if (userAgent != null) {
            return userAgent;
        }

        Context context = BaseApplication.getAppContext();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                userAgent = WebSettings.getDefaultUserAgent(context);
            }
        } catch (Exception e) {
        }

        if (TextUtils.isEmpty(userAgent)) {
            WebView webView = null;
            try {
                // A WebView is created only when the first lookup gave nothing; it is destroyed in
                // finally, and every throwable is swallowed, so a failure just leaves the value
                // null or empty.
                webView = new WebView(context);
                userAgent = webView.getSettings().getUserAgentString();
            } catch (Throwable t) {
            } finally {
                if (webView != null) {
                    try {
                        webView.destroy();
                    } catch (Throwable t) {
                    }
                }
            }
        }

        // Null becomes "" with no suffix; a non-empty value gets the app suffix once, because
        // later calls return the cached string before reaching here.
        if (userAgent == null) {
            userAgent = "";
        } else {
            userAgent = appendAppInfo(userAgent);
        }

        return userAgent;
    }

    // 在系统 UA 后追加应用信息
    private static String appendAppInfo(String userAgent) {
        if (TextUtils.isEmpty(userAgent)) {
            return userAgent;
        }

        // With version 1.3.0 the suffix carries 1.3.0 twice, then softId/2036 and the place id.
        // The first call here creates the NetworkParams singleton if needed, which initialises
        // device and app params.
        String appVersion = NetworkParams.getInstance().getAppVersion();
        StringBuilder builder = new StringBuilder(userAgent);
        builder.append(" AliApp(TMREADER/").append(appVersion).append(")").append(" WindVane/8.5.0.19-U4-2")
                .append(" softId/").append(NetworkParams.getInstance().getSoftId()).append(" appVer/")
                .append(appVersion).append(" placeId/")
                .append(NetworkParams.getInstance().getPlaceId());
        return builder.toString();
    }
}
