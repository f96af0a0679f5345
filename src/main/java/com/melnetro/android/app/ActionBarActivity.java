/*
 * Builds a screen whose content is hosted by an ActionBarState delegate and adds an optional login
 * gate, debug tooling and keyboard handling on top of the base activity. The delegate is created
 * from the base constructor through createActionBarState. onCreate then sets the window colour,
 * lets the base attach any content, and either calls onLoginReady at once or defers it to a login
 * callback. The loading, error and dialog helpers all forward to that delegate. The developer
 * panel and the view wrapper act only when AppConfig.DEBUG is set.
 */
package com.melnetro.android.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.utils.ThreadUtils;
import com.melnetro.android.AppConfig;
import com.melnetro.android.utils.ContextUtils;
import com.melnetro.android.utils.ToastUtils;
import com.melnetro.android.core.account.AccountManager;
import com.melnetro.android.core.account.AccountUtils;
import com.melnetro.android.core.account.LoginParams;
import com.melnetro.android.core.account.OnLoginResultListener;
import com.melnetro.android.core.account.login.Account;
import com.melnetro.android.features.account.ActivityChecker;
import com.melnetro.android.features.developer.DebugSwitchHub;
import com.melnetro.android.features.developer.DeveloperPanel;
import com.melnetro.android.features.developer.DeveloperViewWrapper;
import com.melnetro.android.main.R;

/**
 * 自带ContentView和ActionBar的Activity
 */
public class ActionBarActivity extends ActionBarBaseActivity {

    private final static boolean DEBUG = AppConfig.DEBUG;
    private DeveloperPanel developerPanel;

    /**
     * Assigned from the base constructor, before this class's field initializers run. It has no
     * initializer, so that value survives, and giving it one would overwrite it with null.
     */
    private ActionBarState actionBarState;

    /**
     * Read only in onCreate, so setLoginCheckEnabled has to be called before that point to gate
     * the screen.
     */
    private boolean loginCheckEnabled;
    private boolean loginRequired;

    // 是否设置Window的背景色
    private boolean useWindowColor = true;

    // for 虚拟键盘的支持
    private boolean rootContainerAttached;

    public ActionBarActivity() {
        setStatusBarEnabled(true);
        setWatchKeyboardStatusFlag(true);
    }

    @Override
    protected final ActionBarDelegate createActionBarState() {
        actionBarState = new SimpleActionBarState();
        actionBarState.setContentViewFullScreen(false);
        return actionBarState;
    }

    /**
     * Keeps actionBarState pointing at the new delegate when it is an ActionBarState, so the
     * loading and error helpers target the same object the base class drives. Any other delegate
     * type leaves the previous state in place.
     */
    @Override
    protected final void setActionBarDelegate(final ActionBarDelegate actionBarDelegate) {
        super.setActionBarDelegate(actionBarDelegate);
        if (actionBarDelegate instanceof ActionBarState) {
            actionBarState = (ActionBarState) actionBarDelegate;
        }
    }

    /**
     * The window colour is set before super.onCreate, where the base may already attach a content
     * view. With login checking off, or when checkLoginRequired finds a logged-in, valid account,
     * onLoginReady runs synchronously. Otherwise it is left to the login listener and
     * loginRequired is recorded.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        if (useWindowColor) {
            setWindowBackgroundColor(getResources().getColor(R.color.color_window));
        }
        super.onCreate(savedInstanceState);
        applyStatusBarIfNeeded();
        // 判断是否登陆
        if (loginCheckEnabled) {
            if (checkLoginRequired()) {
                setLoginRequired();
            }
            else {
                onLoginReady();
            }
        }
        else {
            onLoginReady();
        }
    }

    private void applyStatusBarIfNeeded() {
        if (ContextUtils.shouldDisableStatusBar(this)) {
            setStatusBarEnabled(false);
        }
    }

    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
        // Runs after the base has attached the view and called onContentViewCreated. initActionBar
        // turns the shadow back on, so the following call is what leaves it hidden.
        actionBarState.initActionBar();

        showActionBarShadow(false);
    }

    /**
     * Called by attachContentView each time content is installed. This also covers the case where
     * the base attaches a delegate view during onCreate without any setContentView call.
     */
    @Override
    protected void onContentViewCreated() {
        super.onContentViewCreated();
        showActionBarShadow(false);

        reportUserId();
    }

    @Override
    public void onActionBarBackPressed() {
        super.onActionBarBackPressed();
    }

    private void reportUserId() {
        if (DebugSwitchHub.getInstance().isShowUserIdEnabled()) {
            addDebugInfo("UserId", AccountUtils.getUserId());
        }
    }

    /**
     * Both the build flag and the runtime switch must be on for the developer wrapper; otherwise
     * the base hook returns the view unchanged.
     */
    @Override
    protected View wrapContentView(View contentView) {
        if (!DEBUG) {
            return super.wrapContentView(contentView);
        }

        if (!DebugSwitchHub.getInstance().isViewWrapperEnabled()) {
            return super.wrapContentView(contentView);
        }

        return DeveloperViewWrapper.wrap(this, contentView);
    }

    public void addDebugInfo(String label, String value) {
        if (DEBUG) {
            ensureDeveloperPanel();
            if (developerPanel != null) {
                developerPanel.addInfo(label, value);
            }
        }
    }

    private void ensureDeveloperPanel() {
        if (DEBUG && developerPanel == null) {
            developerPanel = new DeveloperPanel(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (DEBUG) {
            ensureDeveloperPanel();
            if (developerPanel != null) {
                developerPanel.onActivityStart();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (DEBUG) {
            ensureDeveloperPanel();
            if (developerPanel != null) {
                developerPanel.onActivityStop();
            }
        }
    }

    /**
     * Returns null whenever status bar tinting is disabled in ActionBarConfig. Callers, including
     * the base class's ContentViewCreator, must cope with a missing manager.
     */
    @Override
    public SystemBarManager getSystemBarTintManager() {
        if (!ActionBarConfig.isStatusBarTintEnabled()) {
            return null;
        }
        return super.getSystemBarTintManager();
    }

    protected void onRetryClicked(final View view) {
        // called when the retry button in the NetworkErrorView is clicked.
    }

    public void showLoadingDialog(final String msg) {
        if (!isFinishing()) {
            actionBarState.showLoadingDialog(msg);
        }
    }

    public void dismissLoadingDialog() {
        actionBarState.dismissLoadingDialog();
    }

    public void showLoadingView() {
        actionBarState.showLoadingView();
    }

    public void showLoadingView(final String msg) {
        actionBarState.showLoadingView(msg);
    }

    public void dismissLoadingView() {
        if (!isFinishing()) {
            actionBarState.dismissLoadingView();
        }
    }

    public void showNetErrorView() {
        if (!isFinishing()) {
            actionBarState.showNetErrorView();
        }
    }

    public void dismissNetErrorView() {
        if (!isFinishing()) {
            actionBarState.dismissNetErrorView();
        }
    }

    protected void setUseWindowColor(final boolean useWindowColor) {
        this.useWindowColor = useWindowColor;
    }

    /**
     * Returns true when onLoginReady must wait. That happens when a login flow is started, with a
     * toast shown 500 ms later, or when ActivityChecker re-checks an account that is logged in but
     * not valid. The shared listener calls onLoginReady 10 ms later on the UI thread for result
     * code 0 and finishes the activity for any other code. Returns false only for a logged-in,
     * valid account.
     */
    protected boolean checkLoginRequired() {
        boolean ret = true;
        final Account account = AccountManager.getAccount();
        OnLoginResultListener listener = new OnLoginResultListener() {
            @Override
            public void onResult(int code) {
                if (code == 0) {
                        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onLoginReady();
                            }
                        },10L);
                } else {
                    finish();
                }
            }
        };

        if (!account.isLoggedIn()) {
            account.login(this, new LoginParams.Builder().setType(2).build(), listener);
            MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showToast(getString(R.string.view_need_login));
                }
            }, 500);
        }
        else if (!AccountUtils.isAccountValid()) {
            ActivityChecker.checkAccount(this, listener);
        }
        else {
            ret = false;
        }

        return ret;
    }

    protected void onLoginReady() {
    }

    /**
     * Set from onCreate when checkLoginRequired returned true, meaning the screen opened without a
     * ready login. Nothing in this class clears it.
     */
    protected void setLoginRequired() {
        loginRequired = true;
    }

    public final boolean isLoginRequired() {
        return loginRequired;
    }

    /**
     * 设置是否需要进行登录检查
     *
     * @param checkEnabled checkEnabled, 默认值为false
     */
    public void setLoginCheckEnabled(boolean checkEnabled) {
        loginCheckEnabled = checkEnabled;
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void onContentOffsetChanged(View targetChild, float offset) {
        super.onContentOffsetChanged(targetChild, offset);

        // Works as a latch. It starts false, so the first content offset change hides the soft
        // keyboard and sets the flag, and later changes are ignored until onKeyboardPopup(true)
        // clears it. For example, if the keyboard is shown and the content then shifts twice, the
        // keyboard is hidden once and the second shift does nothing.
        if (!rootContainerAttached) {
            rootContainerAttached = true;
            ViewGroup rootContainer = getRootContainer();
            if (rootContainer != null) {
                ThreadUtils.hideSoftInput(this, rootContainer);
            }
        }
    }

    @Override
    public void onKeyboardPopup(boolean isShown) {
        super.onKeyboardPopup(isShown);

        if (isShown) {
            rootContainerAttached = false;
        }
    }

    /**
     * Its view is whatever was given to setContentView, and retry clicks on the network error view
     * are forwarded to the activity's onRetryClicked.
     */
    private class SimpleActionBarState extends ActionBarState {

        @Override
        protected View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            return getContentView();
        }

        @Override
        protected void onRetryClicked(final View view) {
            super.onRetryClicked(view);
            ActionBarActivity.this.onRetryClicked(view);
        }
    }
}
