/*
 * Stand-in for the WindVane hybrid web container SDK, which no registry serves: the container's WebChromeClient.
 */
package android.taobao.windvane.webview;

import android.webkit.WebChromeClient;

public class WVWebChromeClient extends WebChromeClient {
}
