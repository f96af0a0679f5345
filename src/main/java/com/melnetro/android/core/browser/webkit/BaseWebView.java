/*
 * A web view that runs shared setup from each of its three constructors and offers two optional
 * hooks. One hook is a scroll listener told of each scroll change; the other is a touch listener
 * that can consume touch events before the view dispatches them as usual. A debugging toggle is
 * applied only on KitKat and later.
 */
package com.melnetro.android.core.browser.webkit;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.taobao.windvane.webview.i;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bravadex.android.utils.DeviceUtils;
import com.melnetro.android.core.browser.setup.WebViewInitializer;

public class BaseWebView extends i {

    public BaseWebView(Context context) {
        super(context);
        init();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, so the initializer runs however the view is created or
     * inflated.
     */
    private void init() {
        WebViewInitializer.initialize(this);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setDebugable(boolean isDebugable) {
        // Web contents debugging exists only from API 19, so on older devices the flag is ignored.
        if (DeviceUtils.hasKitKat()) {
            super.setWebContentsDebuggingEnabled(isDebugable);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // The listener is null until it is set, and it is told of the change after super has
        // updated the scroll state.
        if (mScrollChangedListener != null) {
            mScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    private ScrollChangedListener mScrollChangedListener;

    public void setOnScrollChangedListener(ScrollChangedListener listener) {
        mScrollChangedListener = listener;
    }

    private OnTouchEventDispatchListener touchEventDispatchListener;

    public void setOnTouchEventDispatchListener(OnTouchEventDispatchListener listener) {
        touchEventDispatchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // If the listener returns true, the event is consumed and the web view never sees it. If
        // it returns false or no listener is set, normal dispatch runs.
        if (touchEventDispatchListener != null && touchEventDispatchListener.onDispatchTouchEvent(this, ev)) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }
}
