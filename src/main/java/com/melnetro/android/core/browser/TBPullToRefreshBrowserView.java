/*
 * Pull-to-refresh container whose content is a BrowserView and whose header is a PullRefreshLayout
 * kept in a field. Pull state changes reported to onStateChanged become calls on an optional
 * PullRefreshStateListener, and the pull scale is read from that same header.
 */
package com.melnetro.android.core.browser;

import android.content.Context;
import android.util.AttributeSet;

import com.melnetro.android.ui.pullrefresh.ILoadingLayout;
import com.melnetro.android.ui.pullrefresh.LoadingLayout;
import com.melnetro.android.ui.pullrefresh.PullRefreshLayout;

public class TBPullToRefreshBrowserView extends PullToRefreshBase<BrowserView> {
    private PullRefreshLayout pullRefreshLayout;
    private PullRefreshStateListener stateListener;

    @Override
    protected LoadingLayout createLoadingLayout(Context context, AttributeSet attrs) {
        return createPullRefreshLayout(context, attrs);
    }


    public TBPullToRefreshBrowserView(Context context) {
        super(context);
    }

    public TBPullToRefreshBrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TBPullToRefreshBrowserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only the context is passed on, so XML attributes given to this container do not reach the
     * BrowserView.
     */
    @Override
    public BrowserView createContentView(final Context context, AttributeSet attrs) {
        return new BrowserView(context);
    }

    /**
     * Keeps the created header so that onStateChanged and setShowLoadingLayoutPullContent can
     * reach it; the field is null until this has run.
     */
    protected PullRefreshLayout createPullRefreshLayout(Context context, AttributeSet attrs) {
        pullRefreshLayout = new PullRefreshLayout(context, attrs);
        return pullRefreshLayout;
    }

    @Override
    protected void onStateChanged(ILoadingLayout.State state, boolean isPullToRefresh) {
        super.onStateChanged(state, isPullToRefresh);
        // super runs first. Only these four states reach the listener, and any other state is
        // ignored. During PULL_TO_REFRESH the listener gets the header's current pull scale.
        if (stateListener != null) {
            if (state == ILoadingLayout.State.PULL_TO_REFRESH) {
                stateListener.onPull(pullRefreshLayout.getOnPullScale());
            } else if (state == ILoadingLayout.State.RESET) {
                stateListener.onReset();
            } else if (state == ILoadingLayout.State.RELEASE_TO_REFRESH) {
                stateListener.onReleaseToRefresh();
            } else if (state == ILoadingLayout.State.REFRESHING) {
                stateListener.onRefreshing();
            }
        }
    }

    /**
     * 设置下拉刷新过程中的状态监听
     */
    public void setOnPullRefreshStateChangedListener(PullRefreshStateListener listener) {
        stateListener = listener;
    }

    /**
     * 设置下拉过程中是否需要显示头部下拉控件
     *
     * @param isShow 是否显示头部下拉刷新
     */
    public void setShowLoadingLayoutPullContent(boolean isShow) {
        // Requires the header made by createPullRefreshLayout; before that, the field is null.
        pullRefreshLayout.setShowPullContent(isShow);
    }

    public interface PullRefreshStateListener {
        /**
         * 下拉控件展开比例
         * @param scale 展开比率
         */
        void onPull(float scale);

        void onReleaseToRefresh();

        void onRefreshing();

        void onReset();
    }
}
