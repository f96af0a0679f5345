/*
 * Extends the action bar delegate with the standard bar styling from ActionBarConfig, status bar
 * tint handling, and overlay views: a loading view, a loading dialog, an empty view and a network
 * error view. The overlays are created lazily and added through addCustomView. The empty and
 * network error views are shown and dismissed through ThreadUtils.runOnUiThread. The loading view
 * is posted to the main handler with a 100 ms delay so that a dismiss in between can cancel it.
 * The resume and pause callbacks report page appear and disappear events to UTAnalytics unless
 * StatisticsLogger ignores the class.
 */
package com.melnetro.android.app;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bravadex.android.utils.ThreadUtils;
import com.melnetro.android.NoProGuard;
import com.melnetro.android.AppConfig;
import com.melnetro.android.core.log.statistics.page.StatisticsLogger;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.EmptyView;
import com.melnetro.android.ui.LoadingDialog;
import com.melnetro.android.ui.LoadingView;
import com.melnetro.android.ui.NetworkErrorView;
import com.ut.mini.UTAnalytics;

/**
 * ActionBar state that should handler by {@link ActionBarActivity}
 */
public abstract class ActionBarState extends ActionBarDelegate implements NoProGuard {

    private static final boolean DEBUG = AppConfig.DEBUG;

    private static final String TAG = "ActionBarState";

    /**
     * Single reusable runnable whose msg and showBackground fields are rewritten before each post,
     * so the latest request wins.
     */
    private ActionBarState.LoadingViewTask mLoadingShowTask;

    private LoadingView mLoadingView;

    private LoadingDialog mLoadingDialog;

    private EmptyView mEmptyView;

    private EmptyView.Params mEmptyViewParams;

    private NetworkErrorView mNetworkErrorView;

    @Override
    public View createView(ViewGroup container, Bundle savedInstanceState) {
        // Applies the default bar styling right after the base builds the view.
        View view = super.createView(container, savedInstanceState);
        initActionBar();
        return view;
    }

    /**
     * May run more than once, from createView and from ActionBarActivity.setContentView. Each step
     * just sets a value, so repeating it gives the same result. The status bar tint is applied
     * even when there is no action bar.
     */
    public void initActionBar() {
        ActionBar bdActionBar = getBdActionBar();
        if (bdActionBar != null) {
            // set the action bar background color
            setActionBarBackgroundColor(ActionBarConfig.actionBarBgColor);
            bdActionBar.setLeftTitle(null);

            // set the title's back image visible
            bdActionBar.setBackImageViewVisible(true);

            bdActionBar.setLeftZoneImageSrc(R.drawable.actionbar_back_selector);

            bdActionBar.setTitleColor(ActionBarConfig.actionBarTitleColor);

            // show the action bar's shadow
            showActionBarShadow(true);
        }
        onSetStatusBarColor();
    }

    public void onSetStatusBarColor() {
        // 设置状态栏的背景色
        setStatusBarTintEnabled(ActionBarConfig.isStatusBarTintEnabled());
        setStatusBarTintColor(ActionBarConfig.statusBarTintColor);
    }

    @Override
    public SystemBarManager getSystemBarTintManager() {
        if (!ActionBarConfig.isStatusBarTintEnabled()) {
            return null;
        }
        return super.getSystemBarTintManager();
    }

    @Override
    public void onProcessTintView(View view) {
        // With tinting on and a manager present, the tint view is shown at ActionBarConfig's
        // status bar height, reusing its layout params or creating full-width ones. It is painted
        // with the action bar background colour rather than statusBarTintColor. Otherwise the view
        // is hidden and detached from its parent, so it takes no space.
        super.onProcessTintView(view);

        if (view != null) {
            // 开启状态时显示状态栏tintView，更新高度和背景色，关闭状态时隐藏状态栏tintView
            if (ActionBarConfig.isStatusBarTintEnabled() && getSystemBarTintManager() != null) {
                view.setVisibility(View.VISIBLE);

                final int statusBarHeight = ActionBarConfig.getStatusBarHeight();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
                }
                layoutParams.height = statusBarHeight;
                view.setLayoutParams(layoutParams);

                view.setBackgroundColor(ActionBarConfig.actionBarBgColor);

            } else {
                view.setVisibility(View.GONE);
                ViewParent parent = view.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(view);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // Never consumes keys, so the activity's onKeyUp always falls through to normal handling.
        return false;
    }

    @Override
    public void finish() {
        // do nothing here
    }

    /**
     * called when the retry button in the NetworkErrorView is clicked.
     */
    protected void onRetryClicked(final View view) {
        // do nothing here
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a loading view that was posted but not yet shown, so it cannot appear after
        // destruction.
        removeShowLoadingViewTask();
    }

    public void showLoadingDialog() {
        // use no text style
        showLoadingDialog(null);
    }

    /**
     * One dialog is created lazily and reused, with its text updated before each show. Calls after
     * destruction are ignored.
     */
    public void showLoadingDialog(final String msg) {
        if (!isDestroyed()) {
            if (mLoadingDialog == null) {
                mLoadingDialog = new LoadingDialog(getActivity());
            }
            mLoadingDialog.setText(msg);
            mLoadingDialog.show();
        }
    }

    public boolean isLoadingDialogShown() {
        return mLoadingDialog != null && mLoadingDialog.isShowing();
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    public void showLoadingView() {
        showLoadingView(null);
    }

    public void showLoadingView(final String msg) {
        showLoadingView(msg, false, false);
    }

    /**
     * Any pending show is cancelled before the task is updated, so calls made within the delay
     * collapse into one. For example, showLoadingView("A") at 0 ms and showLoadingView("B") at 50
     * ms give a single view showing "B" at 150 ms. A dismissLoadingView before that point means
     * nothing is shown. With now set, the task runs at once on the calling thread, which must be
     * allowed to touch views.
     */
    public void showLoadingView(final String msg, boolean showBg, boolean now) {
        if (mLoadingShowTask == null) {
            mLoadingShowTask = new ActionBarState.LoadingViewTask();
        } else {
            removeShowLoadingViewTask();
        }
        mLoadingShowTask.msg = msg;
        mLoadingShowTask.showBackground = showBg;

        if (!now) {
            MelneTroApplication.getMainHandler().postDelayed(mLoadingShowTask, 100);
        } else {
            mLoadingShowTask.run();
        }
    }

    private void removeShowLoadingViewTask() {
        if (mLoadingShowTask != null) {
            MelneTroApplication.getMainHandler().removeCallbacks(mLoadingShowTask);
        }
    }

    public void dismissLoadingView() {
        // Cancels a delayed show first, then hides any existing view on the UI thread.
        removeShowLoadingViewTask();

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingView != null) {
                    mLoadingView.dismiss();
                }
            }
        });
    }

    /**
     * Params stored earlier by setEmptyViewParams are handed over and cleared here, so later
     * changes go straight to the view.
     */
    private void createEmptyViewIfNeed() {
        if (!isDestroyed() && mEmptyView == null) {
            mEmptyView = new EmptyView(getContext());
            mEmptyView.setParams(mEmptyViewParams);
            mEmptyViewParams = null;
            addCustomView(mEmptyView);
        }
    }

    public void setEmptyViewParams(final EmptyView.Params params) {
        if (!isDestroyed()) {
            if (mEmptyView != null) {
                mEmptyView.setParams(params);
            } else {
                mEmptyViewParams = params;
            }
        }
    }

    /**
     * EmptyView means we have Nothing to show~
     */
    public void showEmptyView() {
        if (!isDestroyed()) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createEmptyViewIfNeed();
                    mEmptyView.show();
                }
            });
        }
    }

    public void dismissEmptyView() {
        if (!isDestroyed()) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEmptyView != null) {
                        mEmptyView.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Returns null when the state has no activity, as does getResources, so callers must check.
     */
    public String getString(final int resId) {
        final Activity activity = getActivity();
        return activity != null ? activity.getString(resId) : null;
    }

    public Resources getResources() {
        final Activity activity = getActivity();
        return (activity != null) ? activity.getResources() : null;
    }

    public boolean isLoadingViewShown() {
        return mLoadingView != null && mLoadingView.isShown();
    }

    public boolean isEmptyViewShown() {
        return mEmptyView != null && mEmptyView.isShown();
    }

    public void showNetErrorView() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createErrorViewIfNeed();
                mNetworkErrorView.show();
            }
        });
    }

    /**
     * An empty or null text keeps whatever error text the view already has. The two-argument form
     * below sets both texts unconditionally.
     */
    public void showNetErrorView(final String errorText) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createErrorViewIfNeed();
                if (!TextUtils.isEmpty(errorText)) {
                    mNetworkErrorView.setErrorText(errorText);
                }

                mNetworkErrorView.show();
            }
        });
    }

    public void showNetErrorView(final String errorText, final String retryText) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createErrorViewIfNeed();
                mNetworkErrorView.setErrorText(errorText);
                mNetworkErrorView.setRetryText(retryText);
                mNetworkErrorView.show();
            }
        });
    }

    public void dismissNetErrorView() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mNetworkErrorView != null) {
                    mNetworkErrorView.dismiss();
                }
            }
        });
    }

    public boolean isNetErrorViewShown() {
        return mNetworkErrorView != null && mNetworkErrorView.isShown();
    }

    /**
     * Built once and reused. Retry clicks go to onRetryClicked, and making the view clickable lets
     * it consume taps instead of passing them to the content underneath.
     */
    public void createErrorViewIfNeed() {
        if (mNetworkErrorView == null) {
            mNetworkErrorView = new NetworkErrorView(getContext());
            mNetworkErrorView.setRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onRetryClicked(v);
                }
            });
            addCustomView(mNetworkErrorView);
            mNetworkErrorView.setClickable(true);
        }
    }

    private void createLoadingViewIfNeed() {
        if (mLoadingView == null) {
            mLoadingView = new LoadingView(getContext());
            addCustomView(mLoadingView);
        }
    }

    private class LoadingViewTask implements Runnable {
        public String msg;

        public boolean showBackground;

        @Override
        public void run() {
            // Reads msg and showBackground when it runs, not when posted.
            createLoadingViewIfNeed();

            mLoadingView.setText(msg);
            mLoadingView.setShowBg(showBackground);

            mLoadingView.show();
        }
    }

    // ////////////////////////////////////
    // /////////////ACTIVITY ///////////////
    // ////////////////////////////////////

    @Override
    public void onResume() {
        super.onResume();
        if (DEBUG) {
            Log.d(TAG, "onResume(), state resume, state class name = " + getClass().getName());
        }
        // Uses the concrete subclass's simple name as the page name. Classes that StatisticsLogger
        // ignores are skipped here and in onPause, so appear and disappear events stay paired.
        if (!StatisticsLogger.isPageTrackIgnored(this
                .getClass())) {
            UTAnalytics.getInstance().getDefaultTracker()
                    .pageAppear(this, this.getClass().getSimpleName());
            if (DEBUG) {
                Log.d("UTRecordApi",
                        "ut record resume:" + this.getClass().getSimpleName());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (DEBUG) {
            Log.d(TAG, "onPause(), state pause, state class name = " + getClass().getName());
        }
        if (!StatisticsLogger.isPageTrackIgnored(this
                .getClass())) {
            UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(this);
            if (DEBUG) {
                Log.d("UTRecordApi",
                        "ut record pause :" + this.getClass().getSimpleName());
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActionBarBackPressed() {
        super.onActionBarBackPressed();
    }
}
