/*
 * Stand-in for the WindVane hybrid web container SDK, which no registry serves: the container's WebViewClient.
 */
package android.taobao.windvane.webview;

import android.content.Context;
import android.webkit.WebViewClient;

public class WVWebViewClient extends WebViewClient {
    protected final Context mContext;

    public WVWebViewClient(Context context) {
        mContext = context;
    }
}
