// Stand-in for the ali-user login SDK's help page screen: a WebView showing the URL given under
// "UrlKey".
package com.ali.user.mobile.webview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra("UrlKey");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
