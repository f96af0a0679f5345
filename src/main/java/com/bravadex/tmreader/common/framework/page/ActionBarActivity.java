/*
 * Base activity that installs an action bar state as its delegate and routes the page's empty,
 * loading, loading-dialog and network-error views to it. It can also hold back content loading
 * until the user is logged in, and in debug builds it feeds an analytics tracker. onCreate sets
 * the window color, calls the superclass, turns off slide scrolling for reader activities, and
 * then calls either loadContent or onLoginRequired. The flags read by onCreate
 * (statusBarColorEnabled, loginCheckEnabled) take effect only if they are set before it runs.
 * onSlideOffset and onKeyboardPopup share layoutAdjusted, so the soft keyboard is hidden at most
 * once per time it appears.
 */
package com.bravadex.tmreader.common.framework.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.tmreader.app.ActionBarFragment;
import com.bravadex.tmreader.app.BaseActionBarActivity;
import com.bravadex.tmreader.app.BaseSystemBarTintManager;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.account.AccountAutoLogin;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.account.AccountManagerHolder;
import com.bravadex.tmreader.common.account.LoginOptions;
import com.bravadex.tmreader.common.account.OnLoginResultListener;
import com.bravadex.tmreader.common.account.service.AccountService;
import com.bravadex.tmreader.common.analytics.AnalyticsService;
import com.bravadex.tmreader.common.analytics.Tracker;
import com.bravadex.tmreader.common.utils.ReaderActivityFilter;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.common.ui.EmptyView;
import com.melnetro.android.main.R;

/**
 * An {@link FragmentActivity} that supports {@link ActionBar}.
 */

public class ActionBarActivity extends BaseActionBarActivity {

    /**
     * When false, trackEvent, the session callbacks and the analytics-wrapped content view all do
     * nothing or fall back to the superclass behaviour.
     */
    private static final boolean DEBUG = com.melnetro.android.AppConfig.DEBUG;

    /**
     * Every status-view method below dereferences this field, so a delegate must exist before any
     * of them is called.
     */
    private AbstractActionBarState actionBarState;

    private boolean statusBarColorEnabled = true;
    /**
     * Set on the first slide offset, once the soft input has been hidden, and cleared when the
     * keyboard pops up again.
     */
    private boolean layoutAdjusted;
    private boolean loginCheckEnabled;
    /**
     * Set only by onLoginRequired; nothing in this class resets it.
     */
    private boolean loginRequired;
    /**
     * Created lazily by ensureStatistician and only when DEBUG is true; it stays null if the
     * analytics service returns no tracker.
     */
    private Tracker statistician;

    public ActionBarActivity() {
        super();
        setSlideScrollEnabled(true);
        setWatchKeyboardStatusFlag(true);
    }

    @Override
    protected final ActionBarFragment createActionBarDelegate() {
        // The default delegate uses the activity's own content view (see SimpleActionBarState) and
        // is not full screen.
        actionBarState = new SimpleActionBarState();
        actionBarState.setContentViewFullScreen(false);
        return actionBarState;
    }

    @Override
    protected final void setActionBarDelegate(ActionBarFragment delegate) {
        super.setActionBarDelegate(delegate);
        // Only AbstractActionBarState delegates replace actionBarState; a delegate of any other
        // type goes to the superclass only and leaves the previous state in this field.
        if (delegate instanceof AbstractActionBarState) {
            actionBarState = (AbstractActionBarState) delegate;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate, so setStatusBarColorEnabled(false) has to be called
        // earlier, for example in a subclass onCreate before it calls super.
        if (statusBarColorEnabled) {
            setWindowBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.color_window));
        }

        super.onCreate(savedInstanceState);

        updateFullScreenMode();

        // With the check on and login needed, loadContent is not called here; the listener built
        // in checkLoginRequired calls it later on success, or finishes the activity on failure.
        if (loginCheckEnabled) {
            if (checkLoginRequired()) {
                onLoginRequired();
            } else {
                loadContent();
            }
        } else {
            loadContent();
        }
    }

    private void updateFullScreenMode() {
        // Reader activities override the slide scrolling that the constructor turned on.
        if (ReaderActivityFilter.isReaderActivity(this)) {
            setSlideScrollEnabled(false);
        }
    }

    /**
     * Hook that builds the page. It is called from onCreate, or after a successful login when the
     * login check is enabled.
     */
    protected void loadContent() {
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // The action bar is initialised only after the superclass has installed the view.
        actionBarState.initActionBar();
        showActionBarShadow(false);
    }

    @Override
    protected void onContentViewInitialized() {
        super.onContentViewInitialized();
        showActionBarShadow(false);
        reportUserId();
    }

    @Override
    public void onActionBarBackPressed() {
        super.onActionBarBackPressed();
    }

    private void reportUserId() {
        // Reporting needs the analytics service in debug mode, and trackEvent also requires DEBUG,
        // so both must hold for anything to be sent.
        if (ServiceManager.getService(AnalyticsService.class).isDebugMode()) {
            trackEvent("UserId", AccountHelper.getUserId());
        }
    }

    @Override
    protected View wrapContentView(View contentView) {
        if (!DEBUG) {
            return super.wrapContentView(contentView);
        }

        // If the analytics service is not ready, the view is not wrapped, even in debug builds.
        if (!ServiceManager.getService(AnalyticsService.class).isReady()) {
            return super.wrapContentView(contentView);
        }

        return ServiceManager.getService(AnalyticsService.class).attachView(this, contentView);
    }

    public void trackEvent(String category, String label) {
        if (!DEBUG) return;
        ensureStatistician();
        // A null check is needed because getTracker may have supplied no tracker.
        if (statistician != null) {
            statistician.trackEvent(category, label);
        }
    }

    private void ensureStatistician() {
        if (DEBUG && statistician == null) {
            statistician = ServiceManager.getService(AnalyticsService.class).getTracker(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Session start here and session end in onStop form a pair for each visible period of the
        // activity.
        if (DEBUG) {
            ensureStatistician();
            if (statistician != null) {
                statistician.onSessionStart();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (DEBUG) {
            ensureStatistician();
            if (statistician != null) {
                statistician.onSessionEnd();
            }
        }
    }

    @Override
    public BaseSystemBarTintManager getSystemBarTintManager() {
        // This returns null when status bar tinting is disabled, so callers must handle null.
        if (!PageUtils.isStatusBarTintEnabled()) {
            return null;
        }
        return super.getSystemBarTintManager();
    }

    public void setEmptyViewParams(EmptyView.Params params) {
        // Requests made while the activity is finishing are dropped, so nothing is shown on a
        // closing window.
        if (isFinishing()) {
            return;
        }
        actionBarState.setEmptyViewParams(params);
    }

    public void showEmptyView() {
        if (isFinishing()) {
            return;
        }
        actionBarState.showEmptyView();
    }

    public void dismissEmptyView() {
        if (isFinishing()) {
            return;
        }
        actionBarState.dismissEmptyView();
    }

    public void showLoadingDialog(String message) {
        if (isFinishing()) {
            return;
        }
        actionBarState.showLoadingDialog(message);
    }

    public void dismissLoadingDialog() {
        actionBarState.dismissLoadingDialog();
    }

    public void showLoadingView() {
        actionBarState.showLoadingView();
    }

    public void showLoadingView(String loadingText) {
        actionBarState.showLoadingView(loadingText);
    }

    public void showLoadingView(String loadingText, boolean isAdaptActionbar, boolean shouldDismissOnClick) {
        if (isFinishing()) {
            return;
        }
        actionBarState.showLoadingView(loadingText, isAdaptActionbar, shouldDismissOnClick);
    }

    public void dismissLoadingView() {
        if (isFinishing()) {
            return;
        }
        actionBarState.dismissLoadingView();
    }

    public void showNetErrorView() {
        if (isFinishing()) {
            return;
        }
        actionBarState.showNetErrorView();
    }

    public void dismissNetErrorView() {
        if (isFinishing()) {
            return;
        }
        actionBarState.dismissNetErrorView();
    }

    public boolean isEmptyViewShown() {
        return actionBarState.isEmptyViewShown();
    }

    /**
     * Sets whether the ActionBarActivity should invoke
     * {@link BaseActionBarActivity#setWindowBackgroundColor} in {@link #onCreate(Bundle)}.
     *
     * @param statusBarColorEnabled true if the window background color should be set,
     *                              otherwise false.
     */
    protected void setStatusBarColorEnabled(boolean statusBarColorEnabled) {
        this.statusBarColorEnabled = statusBarColorEnabled;
    }

    /**
     * Checks login is required.
     *
     * @return if login required, {@code true} otherwise {@code false}.
     */
    protected boolean checkLoginRequired() {
        // This has three outcomes. If the user is not logged in, it starts a login, posts a toast
        // 500 ms later and returns true. If the user is logged in but AccountHelper reports an
        // invalid account type, it registers the listener with AccountAutoLogin and returns true.
        // Otherwise it returns false. In both true cases the listener decides what happens next.
        AccountService manager = AccountManagerHolder.getAccountManager();
        OnLoginResultListener loginResultListener = new OnLoginResultListener() {
            @Override
            public void onResult(int errorCode) {
                // Error code 0 counts as success. loadContent is posted 10 ms later on the UI
                // thread instead of being called directly, and any other code closes the activity.
                if (errorCode == 0) {
                    CommonUtils.runOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadContent();
                        }
                    }, 10L);
                } else {
                    finish();
                }
            }
        };

        if (!manager.isLoggedIn()) {
            manager.login(this, new LoginOptions.Builder()
                    .setTransitionType(2)
                    .build(), loginResultListener);
            MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showToast(getString(R.string.view_need_login));
                }
            }, 500L);

            return true;
        } else if (!AccountHelper.isAccountTypeValid()) {
            AccountAutoLogin.addLoginListener(this, loginResultListener);
            return true;
        }
        return false;
    }

    /**
     * Invoked when {@link #checkLoginRequired()} returns {@code true}.
     */
    protected void onLoginRequired() {
        // Subclasses that override this should call super so that isLoginRequired reports the
        // state correctly.
        loginRequired = true;
    }

    public final boolean isLoginRequired() {
        return loginRequired;
    }

    /**
     * Enable login check.
     *
     * @param enabled {@code true} if enabled, otherwise {@code false}.
     */
    public void setLoginCheckEnabled(boolean enabled) {
        loginCheckEnabled = enabled;
    }

    @Override
    public void showToast(String text) {
        ToastHelper.showText(text);
    }

    @Override
    public void onSlideOffset(View view, float slideOffset) {
        super.onSlideOffset(view, slideOffset);
        // The first slide after the keyboard appears hides the soft input from the root container;
        // later slides skip this until onKeyboardPopup re-arms it.
        if (!layoutAdjusted) {
            layoutAdjusted = true;
            ViewGroup body = getRootContainer();
            if (body != null) {
                CommonUtils.hideSoftInput(this, body);
            }
        }
    }

    @Override
    public void onKeyboardPopup(boolean popup) {
        super.onKeyboardPopup(popup);
        if (popup) {
            layoutAdjusted = false;
        }
    }

    protected void onRetryClicked(View view) {
    }

    /**
     * The state uses the activity's existing content view as its own view and passes retry clicks
     * on to the activity's onRetryClicked hook.
     */
    private class SimpleActionBarState extends AbstractActionBarState {

        @Override
        protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return getContentView();
        }

        @Override
        protected void onRetryClicked(View view) {
            super.onRetryClicked(view);
            ActionBarActivity.this.onRetryClicked(view);
        }
    }
}
