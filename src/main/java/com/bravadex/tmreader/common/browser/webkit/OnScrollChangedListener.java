package com.bravadex.tmreader.common.browser.webkit;

public interface OnScrollChangedListener {

    /**
     * WebKit scroll callback.
     *
     * @param view The WebView that is initiating the callback.
     * @param l    Current horizontal scroll origin.
     * @param t    Current vertical scroll origin.
     * @param oldl Previous horizontal scroll origin.
     * @param oldt Previous vertical scroll origin.
     */
    void onScrollChanged(BaseWebView view, int l, int t, int oldl, int oldt);

}
