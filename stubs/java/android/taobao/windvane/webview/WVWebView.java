/*
 * Stand-in for the WindVane hybrid web container SDK, which no registry serves: the container's WebView. It offers pages the bridge object "WindVane": call(plugin, action, params) runs the registered plugin and returns its JSON answer, or null when the plugin is unknown, refuses the action or answers an error.
 */
package android.taobao.windvane.webview;

import android.content.Context;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVPluginManager;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class WVWebView extends WebView {

    public WVWebView(Context context) {
        super(context);
        init();
    }

    public WVWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WVWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "WindVane");
    }

    static class Bridge {
        @JavascriptInterface
        public String call(String plugin, String action, String params) {
            WVApiPlugin instance = WVPluginManager.createPlugin(plugin);
            if (instance == null) {
                return null;
            }
            WVCallBackContext context = new WVCallBackContext();
            if (!instance.execute(action, params, context)) {
                return null;
            }
            return context.getResult();
        }
    }
}
