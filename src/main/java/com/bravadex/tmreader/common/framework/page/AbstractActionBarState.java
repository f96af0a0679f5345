/*
 * Base page fragment that sets up a white action bar with a back button and tints the status bar
 * when PageUtils allows it. Loading, empty and network-error overlays are created lazily and
 * attached with addCustomView. Most show and dismiss calls for them run through
 * CommonUtils.runOnUiThread. The loading view is normally shown only after a 100 ms delay on the
 * main handler, through a single reusable LoadingShowTask, so a load dismissed within that time
 * never displays it. onResume and onPause report page appear and disappear to UT analytics, and
 * key handlers return false.
 */
package com.bravadex.tmreader.common.framework.page;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.tmreader.app.ActionBar;
import com.bravadex.tmreader.app.ActionBarFragment;
import com.bravadex.tmreader.app.BaseSystemBarTintManager;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.log.statistics.api.UTRecordApi;
import com.bravadex.tmreader.common.ui.EmptyView;
import com.bravadex.tmreader.common.ui.NetworkErrorView;
import com.bravadex.tmreader.ui.LoadingDialog;
import com.bravadex.tmreader.ui.LoadingView;
import com.melnetro.android.AppConfig;
import com.melnetro.android.NoProGuard;
import com.melnetro.android.main.R;
import com.ut.mini.UTAnalytics;

/**
 * 提供ActionBar的封装，支持带ActionBar的页面生成
 */
public abstract class AbstractActionBarState extends ActionBarFragment implements NoProGuard {

    private static final String TAG = "ActionBarState";
    private static final boolean DEBUG = AppConfig.DEBUG;
    private LoadingDialog mLoadingDialog;
    private LoadingView mLoadingView;
    private NetworkErrorView mNetworkErrorView;
    private EmptyView mEmptyView;
    /**
     * A single runnable reused across calls; each showLoadingView first removes any pending post
     * of it, so at most one delayed show is queued.
     */
    private LoadingShowTask mLoadingShowTask;
    /**
     * Params set before the empty view exists; they are applied when the view is created, then
     * cleared.
     */
    private EmptyView.Params mEmptyViewParams;

    @Override
    public View createView(ViewGroup container, Bundle savedInstanceState) {
        View view = super.createView(container, savedInstanceState);

        initActionBar();

        return view;
    }

    /**
     * 初始化默认ActionBar
     */
    public void initActionBar() {
        ActionBar actionBar = getBdActionBar();
        // Without an action bar, only the status-bar tint setup below is applied.
        if (actionBar != null) {
            // Defaults are a white background, dark gray title, back arrow, no left title and a
            // shadow; subclasses can override initActionBar to change them.
            setActionBarBackgroundColor(PageUtils.COLOR_WHITE);
            actionBar.setLeftTitle(null);
            actionBar.setBackImageViewVisible(true);
            actionBar.setLeftZoneImageSrc(R.drawable.actionbar_back_selector);
            actionBar.setTitleColor(PageUtils.COLOR_DARK_GRAY);
            // 是否显示阴影
            showActionBarShadow(true);
        }
        // 用于tint状态栏
        onSetStatusBarColor();
    }

    /**
     * 用于tint状态栏
     */
    public void onSetStatusBarColor() {
        // 是否对状态栏着色
        setStatusBarTintEnabled(PageUtils.isStatusBarTintEnabled());
        // 状态栏颜色
        setStatusBarTintColor(PageUtils.COLOR_TRANSLUCENT_BLACK);
    }

    @Override
    public BaseSystemBarTintManager getSystemBarTintManager() {
        // Returning null here sends onProcessTintView into its hide-and-remove branch.
        if (!PageUtils.isStatusBarTintEnabled()) {
            return null;
        }
        return super.getSystemBarTintManager();
    }

    @Override
    public void onProcessTintView(View tintView) {
        super.onProcessTintView(tintView);
        if (tintView != null) {
            // When tinting applies, the view is sized to the status bar offset and painted white;
            // otherwise it is hidden and detached from its parent.
            if (PageUtils.isStatusBarTintEnabled() && getSystemBarTintManager() != null) {
                tintView.setVisibility(View.VISIBLE);
                int offset = PageUtils.getStatusBarOffset();
                ViewGroup.LayoutParams params = tintView.getLayoutParams();
                // Fallback params when the view has none; the height is set to the offset right
                // after in either case.
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, offset);
                }
                params.height = offset;
                tintView.setLayoutParams(params);
                tintView.setBackgroundColor(PageUtils.COLOR_WHITE);
            } else {
                tintView.setVisibility(View.GONE);
                ViewParent parent = tintView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(tintView);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending delayed loading show, so it does not run after the page is destroyed.
        removeShowLoadingViewTask();
    }

    public void showLoadingDialog() {
        showLoadingDialog(null);
    }

    /**
     * Does nothing once the page is destroyed; the dialog is created on first use and reused
     * afterwards.
     */
    public void showLoadingDialog(String message) {
        if (isDestroyed()) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getActivity());
        }
        mLoadingDialog.show();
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

    public void showLoadingView(String msg) {
        showLoadingView(msg, false, false);
    }

    /**
     * Each call overwrites msg and fullScreen on the shared task. With immediate false, the view
     * appears only if the task is still pending after 100 ms; a dismissLoadingView or another
     * showLoadingView within that window cancels it.
     */
    public void showLoadingView(String msg, boolean fullScreen, boolean immediate) {
        if (mLoadingShowTask == null) {
            mLoadingShowTask = new LoadingShowTask();
        } else {
            // remove last
            removeShowLoadingViewTask();
        }
        mLoadingShowTask.msg = msg;
        mLoadingShowTask.fullScreen = fullScreen;
        if (immediate) {
            // Runs directly on the calling thread instead of being posted.
            mLoadingShowTask.run();
        } else {
            // show dialog
            MelneTroApplication.getMainHandler().postDelayed(mLoadingShowTask, 100);
        }
    }

    /**
     * 移除显示等待框的task
     */
    private void removeShowLoadingViewTask() {
        if (mLoadingShowTask != null) {
            // Removes only pending posts of the task; a loading view that is already shown stays
            // visible until it is dismissed.
            MelneTroApplication.getMainHandler().removeCallbacks(mLoadingShowTask);
        }
    }

    public void dismissLoadingView() {
        // Cancelling first stops a delayed show from popping up after this dismissal.
        removeShowLoadingViewTask();
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingView != null) {
                    mLoadingView.dismiss();
                }
            }
        });
    }

    /**
     * Pending params are handed to the new view once and then cleared; later calls to
     * setEmptyViewParams go straight to the view.
     */
    private void createEmptyViewIfNeed() {
        if (isDestroyed()) {
            return;
        }
        if (mEmptyView == null) {
            mEmptyView = new EmptyView(getContext());
            mEmptyView.setParams(mEmptyViewParams);
            mEmptyViewParams = null;
            addCustomView(mEmptyView);
        }
    }

    public void setEmptyViewParams(EmptyView.Params params) {
        if (isDestroyed()) {
            return;
        }
        if (mEmptyView != null) {
            mEmptyView.setParams(params);
        } else {
            mEmptyViewParams = params;
        }
    }

    public void showEmptyView() {
        if (isDestroyed()) {
            return;
        }
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createEmptyViewIfNeed();
                mEmptyView.show();
            }
        });
    }

    public void dismissEmptyView() {
        if (isDestroyed()) {
            return;
        }
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mEmptyView != null) {
                    mEmptyView.dismiss();
                }
            }
        });
    }

    /**
     * Returns null instead of failing when the fragment is not attached to an activity.
     */
    public String getString(int id) {
        Activity activity = getActivity();
        if (activity != null) {
            return activity.getString(id);
        }
        return null;
    }

    public Resources getResources() {
        Activity activity = getActivity();
        if (activity != null) {
            return activity.getResources();
        }
        return null;
    }

    public boolean isLoadingViewShown() {
        return mLoadingView != null && mLoadingView.isShown();
    }

    public boolean isEmptyViewShown() {
        return mEmptyView != null && mEmptyView.isShown();
    }

    /**
     * 继承此类的state可以直接调用
     */
    public void showNetErrorView() {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createErrorViewIfNeed();
                mNetworkErrorView.show();
            }
        });
    }

    public void showNetErrorView(final String errorText) {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createErrorViewIfNeed();
                // A null or empty errorText keeps the view's current text.
                if (!TextUtils.isEmpty(errorText)) {
                    mNetworkErrorView.setErrorText(errorText);
                }
                mNetworkErrorView.show();
            }
        });
    }

    public void showNetErrorView(final String errorText, final String retryText) {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createErrorViewIfNeed();
                // This overload sets both texts every time, even when they are null or empty.
                mNetworkErrorView.setErrorText(errorText);
                mNetworkErrorView.setRetryText(retryText);
                mNetworkErrorView.show();
            }
        });
    }

    public void dismissNetErrorView() {
        CommonUtils.runOnUiThread(new Runnable() {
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

    public void createErrorViewIfNeed() {
        if (mNetworkErrorView == null) {
            mNetworkErrorView = new NetworkErrorView(getContext());
            // Retry clicks are routed to onRetryClicked, which subclasses override to reload.
            mNetworkErrorView.setRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRetryClicked(v);
                }
            });
            addCustomView(mNetworkErrorView);
            // Making the overlay clickable lets it consume touches, so the views beneath do not
            // receive them.
            mNetworkErrorView.setClickable(true);
        }
    }

    /**
     * @param v NetworkErrorView的重试按钮
     */
    protected void onRetryClicked(View v) {
        // Default Nothing To Do
    }

    /**
     * Called only from LoadingShowTask, so the loading view is created at its first display.
     */
    private void createLoadingViewIfNeed() {
        if (mLoadingView == null) {
            mLoadingView = new LoadingView(getContext());
            addCustomView(mLoadingView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DEBUG) {
            Log.d(TAG, "onResume(), state resume, state class name = " + getClass().getName());
        }
        // pageAppear here pairs with pageDisAppear in onPause. Classes that
        // UTRecordApi.shouldSkipClass excludes get neither call.
        if (!UTRecordApi.shouldSkipClass(getClass())) {
            UTAnalytics.getInstance().getDefaultTracker().pageAppear(this, getClass().getSimpleName());
            if (DEBUG) {
                Log.d("UTRecordApi", "ut record resume:" + getClass().getSimpleName());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (DEBUG) {
            Log.d(TAG, "onPause(), state pause, state class name = " + getClass().getName());
        }
        if (!UTRecordApi.shouldSkipClass(getClass())) {
            UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(this);
            if (DEBUG) {
                Log.d("UTRecordApi", "ut record pause :" + getClass().getSimpleName());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves every key event unhandled by this page.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActionBarBackPressed() {
        super.onActionBarBackPressed();
    }

    /**
     * Overrides the inherited finish with an empty body, so the parent's finish logic does not
     * run.
     */
    @Override
    public void finish() {

    }

    /**
     * Carries the arguments of the latest showLoadingView call; run creates the loading view if
     * needed and shows it.
     */
    private class LoadingShowTask implements Runnable {
        public String msg;
        public boolean fullScreen;

        @Override
        public void run() {
            createLoadingViewIfNeed();
            mLoadingView.show();
        }
    }

}
