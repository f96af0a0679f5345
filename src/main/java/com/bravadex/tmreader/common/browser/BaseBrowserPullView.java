/*
 * A pull-to-refresh container whose refreshable child is a browser view made by a subclass through
 * newBrowserView. Pull-down is allowed only while the web content sits at scroll offset zero, and
 * pull-up is never allowed. An internal scroll listener is placed on the browser view. It forwards
 * every scroll event to the caller's listener, if one is set, and records whether the content is
 * at the top. That listener is installed lazily, on the first readiness check or listener call, so
 * the base class must already have called createRefreshableView, which sets browserView.
 */
package com.bravadex.tmreader.common.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bravadex.android.ui.pullrefresh.PullToRefreshBase;
import com.bravadex.tmreader.common.browser.webkit.BaseWebView;
import com.bravadex.tmreader.common.browser.webkit.OnScrollChangedListener;

public abstract class BaseBrowserPullView<T extends BrowserView> extends
        PullToRefreshBase {

    /**
     * Holds the instance returned by newBrowserView; it stays null until the base class asks for
     * the refreshable view.
     */
    private BrowserView browserView;

    private OnScrollChangedListener scrollListener;
    /**
     * Created at most once; the null check in ensureScrollListener keeps it from being installed
     * twice.
     */
    private OnScrollChangedListener internalScrollListener;
    //用来判断是否启动下拉刷新：0 未滚动过，1 位于顶部，2 已离开顶部
    private int scrollState = 0;

    /**
     * Subclasses return the concrete browser; the result becomes both the refreshable view and the
     * target of the scroll tracking.
     */
    public abstract T newBrowserView(Context context, AttributeSet attrs);

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createBrowserView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullUp() {
        // Returning false turns off pull-up refresh for this container.
        return false;
    }

    public BaseBrowserPullView(Context context) {
        super(context);
    }

    public BaseBrowserPullView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseBrowserPullView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    protected T createBrowserView(Context context, AttributeSet attrs) {
        browserView = newBrowserView(context, attrs);
        // The unchecked cast holds because the stored value came from newBrowserView, which
        // returns T.
        return (T) browserView;
    }

    public void setWebViewScrollListener(OnScrollChangedListener listener) {
        scrollListener = listener;
        // If the internal listener already exists, only the forwarding target changes; nothing is
        // installed again.
        ensureScrollListener();
    }

    //设置ScrollListenr，跟新当前Scroll状态
    private void ensureScrollListener() {
        if (internalScrollListener == null) {
            internalScrollListener = new OnScrollChangedListener() {
                @Override
                public void onScrollChanged(BaseWebView webView, int l, int t, int oldl, int oldt) {
                    if (scrollListener != null) {
                        scrollListener.onScrollChanged(webView, l, t, oldl, oldt);
                    }
                    // For example, t = 0 gives state 1 (pull allowed), and t = 120 gives state 2
                    // (pull blocked until the content returns to 0).
                    if (t == 0) {
                        scrollState = 1;
                    } else {
                        scrollState = 2;
                    }
                }
            };
            browserView.setOnScrollChangedListener(internalScrollListener);
        }
    }

    @Override
    protected boolean isReadyForPullDown() {
        ensureScrollListener();
        // State 0 counts as ready, so a page that has never reported a scroll can still be pulled
        // down.
        return scrollState == 0 ||
                scrollState == 1;
    }

    public void setContentBrowserViewTopPadding(int padding) {
        // Changes only the top padding and keeps the browser view's other three paddings.
        browserView.setPadding(browserView.getPaddingLeft(), padding, browserView.getPaddingRight(), browserView.getPaddingBottom());
    }
}
