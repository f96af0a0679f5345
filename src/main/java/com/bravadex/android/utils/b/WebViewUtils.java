/*
 * Sends a few WebView operations through one helper, which the static initializer picks by
 * platform version. Before KitKat only loadUrl does anything. KitKat adds running javascript: URLs
 * through evaluateJavascript. Lollipop adds the mixed-content and third-party-cookie settings. The
 * public static methods only delegate to the helper. Each helper call catches every Throwable, so
 * failures pass silently.
 */
package com.bravadex.android.utils.b;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bravadex.android.utils.SdkVersions;

public class WebViewUtils {
    
    /**
     * Assigned once in the static block and never changed; each public method except clearWebView
     * depends on it being set.
     */
    private static WebViewHelper helper;
    private interface WebViewHelper {
        void loadUrl(WebView webView, String url);
        void setMixedContentMode(WebSettings webSettings, int mode);
        void setAcceptThirdPartyCookies(WebView webView, boolean accept);
    }
    
    private static class DefaultWebViewHelper implements WebViewHelper {
        @Override
        public void loadUrl(WebView webView, String url) {
            if (webView == null || TextUtils.isEmpty(url)) {
                return;
            }
            
            try {
                webView.loadUrl(url);
            } catch (Throwable ignore) {}
        }

        /**
         * Both setters are no-ops here, so on releases before Lollipop these settings are ignored.
         */
        @Override
        public void setMixedContentMode(WebSettings webSettings, int mode) {
            
        }

        @Override
        public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {

        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static class KitKatWebViewHelper extends DefaultWebViewHelper {
        @Override
        public void loadUrl(WebView webView, String url) {
            if (webView == null || TextUtils.isEmpty(url)) {
                return;
            }
            
            boolean handled = false;
            // Lowercasing is only for the prefix test, so "JavaScript:" also matches; the
            // unchanged url is what gets evaluated or loaded.
            if (url.toLowerCase().startsWith(JS_PREFIX)) {
                try {
                    // The result callback is null, so any value the script returns is discarded.
                    webView.evaluateJavascript(url, null);
                    handled = true;
                } catch (Throwable e) {
                    // Any exception leaves handled false, so the same url is tried again through
                    // loadUrl below.
                    if (e instanceof IllegalStateException) {
                        // ignored, falls back to loadUrl below
                    }
                }
            }
            
            if (!handled) {
                try {
                    webView.loadUrl(url);
                } catch (Throwable ignore) {}
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static class ModernWebViewHelper extends KitKatWebViewHelper {
        @Override
        public void setMixedContentMode(WebSettings webSettings, int mode) {
             if (webSettings != null) {
                 try {
                     webSettings.setMixedContentMode(mode);
                 } catch (Throwable ignore) {}
             }
        }

        @Override
        public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
            if (webView != null) {
                try {
                    // CookieManager.getInstance() is the process-wide cookie manager; the flag is
                    // set for the given WebView only.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, accept);
                } catch (Throwable ignore) {}
            }
        }
    }
    
    static {
        // The checks run from newest to oldest, because each helper extends the one for the older
        // release and must win on the newest platform it supports.
        if (SdkVersions.isLollipopOrLater()) {
            helper = new ModernWebViewHelper();
        } else if (SdkVersions.isKitKatOrLater()) {
            helper = new KitKatWebViewHelper();
        } else {
            helper = new DefaultWebViewHelper();
        }
    }
    
    /**
     * A compile-time constant, so it can be used in KitKatWebViewHelper even though it is declared
     * after the static block.
     */
    private static final String JS_PREFIX = "javascript:";

    @SuppressWarnings("unused")
    public static void setMixedContentMode(WebSettings webSettings, int mode) {
        helper.setMixedContentMode(webSettings, mode);
    }

    @SuppressWarnings("unused")
    public static void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
        helper.setAcceptThirdPartyCookies(webView, accept);
    }

    public static void loadUrl(WebView webView, String url) {
        helper.loadUrl(webView, url);
    }
    
    @SuppressWarnings("deprecation")
    public static void clearWebView(WebView webView) {
        // Unlike the other methods, this does not check for null, so webView must be non-null.
        webView.clearView();
    }

}
