/*
 * Footer loading layout that adds a progress bar to the base text loading view. The footer is
 * inflated from its own layout resource, and the bar is shown only from showLoading until the next
 * state change. Each state change hides the bar again and picks the text's left drawable from the
 * state being left.
 */
package com.bravadex.android.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * 支持进度条动画的下拉刷新加载更多控件
 */
public class ProgressFooterLayout extends LoadingLayoutBase {

    private ProgressBar mProgressBar;

    public ProgressFooterLayout(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        mProgressBar = (ProgressBar) findViewById(R.id.pull_to_load_footer_progressbar);
        super.init(context);
    }

    @Override
    protected View createLoadingView(Context context, ViewGroup parent, AttributeSet attrs) {
         return LayoutInflater.from(context).inflate(R.layout.common_ui_pull_to_load_footer_progress,
                                                     parent, false);
    }

    @Override
    protected void onStateChanged(ILoadingLayout.State oldState, ILoadingLayout.State newState) {
        mProgressBar.setVisibility(View.GONE);
        // A change out of REFRESHING or NO_MORE_DATA clears the left icon, while a change out of
        // any other state shows the loading image.
        textView.setCompoundDrawablesWithIntrinsicBounds(
            (oldState == ILoadingLayout.State.REFRESHING || oldState == ILoadingLayout.State.NO_MORE_DATA) ? 0 :
            // Not refreshing and more data available: show the default drawable.
            R.drawable.common_ui_img_pull_refresh_loading2, 0, 0, 0);
        super.onStateChanged(oldState, newState);
    }

    @Override
    protected void showLoading() {
        // The bar is made visible before the base loading display runs, and the next
        // onStateChanged hides it.
        mProgressBar.setVisibility(View.VISIBLE);
        super.showLoading();
    }
}
