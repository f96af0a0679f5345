package com.bravadex.tmreader.common.browser.webkit;

import android.view.MotionEvent;

public interface OnTouchEventDispatchListener {
    /**
     * webview事件拦截回调
     *
     * @param webView Webview
     * @param event   MotionEvent
     * @return true, intercept event; false pass event.
     */
    boolean interceptTouchEvent(BaseWebView webView, MotionEvent event);
}
