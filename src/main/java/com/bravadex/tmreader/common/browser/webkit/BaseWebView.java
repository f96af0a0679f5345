/*
 * Extends WVWebView so that every constructor applies the app's user agent. It also exposes two
 * hooks: a scroll listener told about each scroll change, and a touch listener that can consume a
 * touch before the web view sees it. Each hook holds one listener; setting a new one replaces the
 * old, and null removes it.
 */
package com.bravadex.tmreader.common.browser.webkit;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.taobao.windvane.webview.WVWebView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bravadex.android.utils.SdkVersions;
import com.bravadex.tmreader.common.browser.utils.BrowserUtils;

public class BaseWebView extends WVWebView {

    private OnScrollChangedListener mScrollChangedListener;

    private OnTouchEventDispatchListener touchDispatchListener;

    public BaseWebView(final Context context) {
        super(context);
        init();
    }

    public BaseWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseWebView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        BrowserUtils.applyUserAgent(this);
    }

    /**
     * setWebContentsDebuggingEnabled is a static API from KitKat onward and applies to all
     * WebViews in the process. On older releases the call is skipped without notice.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setDebugable(final boolean debug) {
        if (SdkVersions.isKitKatOrLater()) {
            setWebContentsDebuggingEnabled(debug);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first, so the new scroll position is already applied when the listener is
        // told.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollChangedListener != null) {
            mScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mScrollChangedListener = listener;
    }

    public void setOnTouchEventDispatchListener(OnTouchEventDispatchListener listener) {
        touchDispatchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A true return consumes the event entirely, because super is never called and the page
        // never receives that event.
        if (touchDispatchListener != null && touchDispatchListener.interceptTouchEvent(this, ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

}
