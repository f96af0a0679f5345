/*
 * A concrete pull-to-refresh browser that supplies a plain BrowserView as content and a
 * HeaderLoadingLayout as header. It turns the base class's state changes into calls on an optional
 * PullRefreshStateListener. The header is kept in pullLayout so pull progress can be read during
 * PULL_TO_REFRESH and its content shown or hidden later.
 */
package com.bravadex.tmreader.common.browser;

import android.content.Context;
import android.util.AttributeSet;

import com.bravadex.android.ui.pullrefresh.HeaderLoadingLayout;
import com.bravadex.android.ui.pullrefresh.ILoadingLayout;
import com.bravadex.android.ui.pullrefresh.LoadingLayout;

public class TBPullToRefreshBrowserView extends
        BaseBrowserPullView<BrowserView> {

    /**
     * Set in createPullLayout when the base class asks for a header;
     * setShowLoadingLayoutPullContent needs it to be non-null.
     */
    private HeaderLoadingLayout pullLayout;

    @Override
    protected LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs) {
        return createPullLayout(context, attrs);
    }

    private PullRefreshStateListener refreshStateListener;

    public TBPullToRefreshBrowserView(Context context) {
        super(context);
    }

    public TBPullToRefreshBrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TBPullToRefreshBrowserView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public BrowserView newBrowserView(Context context, AttributeSet attrs) {
        // attrs is not passed on, so XML attributes apply to the pull container and not to the
        // browser.
        return new BrowserView(context);
    }

    //可通过此方法创建不同的刷新样式
    protected HeaderLoadingLayout createPullLayout(Context context,
            AttributeSet attrs) {
        pullLayout = new HeaderLoadingLayout(context, attrs);
        return pullLayout;
    }

    @Override
    protected void onStateChanged(ILoadingLayout.State state, boolean fromPullY) {
        // The base handling finishes before the listener runs. With no listener, or a state other
        // than the four below, nothing more happens.
        super.onStateChanged(state, fromPullY);
        if (null== refreshStateListener) {
            return;
        }
        if (state == ILoadingLayout.State.PULL_TO_REFRESH) {
            // The scale is read from the header when the state changes, not passed in by the base
            // class.
            refreshStateListener.onPull(pullLayout.getOnPullScale());
        } else if (state == ILoadingLayout.State.RESET) {
            refreshStateListener.onReset();
        } else if (state == ILoadingLayout.State.RELEASE_TO_REFRESH) {
            refreshStateListener.onReleaseToRefresh();
        } else if (state == ILoadingLayout.State.REFRESHING) {
            refreshStateListener.onRefreshing();
        }
    }

    public void setOnPullRefreshStateChangedListener(PullRefreshStateListener listener) {
        this.refreshStateListener = listener;
    }

    public void setShowLoadingLayoutPullContent(boolean show) {
        pullLayout.setShowPullContent(show);
    }

    public interface PullRefreshStateListener {
        void onPull(float scale);

        void onReset();

        void onReleaseToRefresh();

        void onRefreshing();
    }

}
