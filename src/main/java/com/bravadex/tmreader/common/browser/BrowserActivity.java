/*
 * Shows a web page inside an activity with an action bar, a pull-to-refresh wrapper, optional top
 * and bottom bars and a script bridge. The static launchers put the URL, title, login-check flag
 * and force-web-title flag into an Intent, and onCreate reads them back before the base class
 * runs. The loadContent override builds the views, attaches the web and chrome clients, exposes
 * the script object under "melnetro" and then loads the first URL. Web client callbacks,
 * page-script calls and scroll events feed protected hooks that update the title, the refresh
 * indicator and the action bar shadow. The WindVane listener registered in onCreate is removed
 * again in onDestroy.
 */
package com.bravadex.tmreader.common.browser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.taobao.windvane.webview.WVWebChromeClient;
import android.taobao.windvane.webview.WVWebViewClient;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bravadex.android.ui.pullrefresh.PullToRefreshBase;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.ParseUtils;
import com.bravadex.android.utils.SdkVersions;
import com.bravadex.tmreader.app.ActionBar;
import com.bravadex.tmreader.app.ActivityUtils;
import com.bravadex.tmreader.app.AppFlags;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.account.AccountAutoLogin;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.account.AccountManagerHolder;
import com.bravadex.tmreader.common.account.LoginOptions;
import com.bravadex.tmreader.common.account.OnLoginResultListener;
import com.bravadex.tmreader.common.account.service.AccountService;
import com.bravadex.tmreader.common.browser.utils.BrowserActivityTrimmer;
import com.bravadex.tmreader.common.browser.js.JsParams;
import com.bravadex.tmreader.common.browser.js.JsResultBuilder;
import com.bravadex.tmreader.common.browser.js.BaseJavascriptObject;
import com.bravadex.tmreader.common.browser.webkit.BaseWebView;
import com.bravadex.tmreader.common.browser.webkit.OnScrollChangedListener;
import com.bravadex.tmreader.common.framework.page.ActionBarActivity;
import com.bravadex.tmreader.ui.menu.MenuItem;
import com.melnetro.android.AppConfig;
import com.melnetro.android.main.R;

import org.json.JSONObject;

/**
 * 用来显示包含JS代码的网页内容
 */
public class BrowserActivity extends ActionBarActivity {

    /**
     * Controls the verbose logging in this class.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;
    private static final String TAG = "BrowserActivity";

    /**
     * Name under which the script object is exposed to page scripts, as a property of the page's
     * window. The same name is removed in onDestroy.
     */
    private static final String JS_NAMESPACE = "melnetro";

    /**
     * Pull-to-refresh wrapper whose refreshable view is the BrowserView. It is protected so
     * subclasses can drive refreshing.
     */
    protected TBPullToRefreshBrowserView mTBPullToRefreshBrowserView;
    private BrowserView mBrowserView;

    private FrameLayout mBottomViewContainer;
    private FrameLayout mTopViewContainer;

    private String mTitle;
    private String mInitUrl;

    protected boolean mActionBarShadowEnabled = true;

    /**
     * Forwards web view scrolling to the overridable onScrollChanged, which fades in the action
     * bar shadow.
     */
    private OnScrollChangedListener mScrollChangedListener =
            new OnScrollChangedListener() {
                @Override
                public void onScrollChanged(BaseWebView webView, int l, int t, int oldl, int oldt) {
                    BrowserActivity.this.onScrollChanged(webView, l, t, oldl, oldt);
                }
            };

    /**
     * mAutoSetTitleFromWeb lets a page title fill an empty action bar title. mForceUseWebTitle
     * makes the page title replace any title that is already there.
     */
    private boolean mAutoSetTitleFromWeb = true;
    /**
     * Read from the launch Intent and passed to setLoginCheckEnabled before the base class
     * onCreate runs.
     */
    private boolean mCheckLoginOnStart = false;
    private boolean mForceUseWebTitle = false;

    /**
     * Records whether pull refresh was requested. The wrapper itself starts disabled, and
     * onPageStarted turns it on only when this flag is set.
     */
    private boolean mPullRefreshEnabled = false;
    /**
     * Kept so the listener passed to setFileChooser is held by the activity as well as handed to
     * the view.
     */
    private BrowserView.FileChooserListener fileChooser;
    /**
     * Held so that onDestroy can remove the same receiver instance it registered.
     */
    private WindVaneEventReceiver browserCallback;

    /**
     * Starts the browser with no explicit title, so the page title can fill the action bar.
     */
    public static void startWithUrl(Context context, String url) {
        startWithUrlAndTitle(context, url, null);
    }

    public static void startWithUrlAndTitle(Context context, String url, String title) {
        launch(context, BrowserActivity.class, url, title, false, false);
    }

    public static void startWithWebTitle(Context context, String url, String title,
            boolean forceUseWebTitle) {
        launch(context, BrowserActivity.class, url, title, false, forceUseWebTitle);
    }

    public static void startWithClass(Context context,
            Class<? extends BrowserActivity> clazz,
            String url, String title, boolean checkLogin) {
        launch(context, clazz, url, title, checkLogin, false);
    }

    /**
     * Every static starter ends here. The extra keys written below are the ones readIntentExtras
     * reads back. The other starters pass checkLogin as false, and only startWithWebTitle can set
     * forceUseWebTitle.
     */
    public static void launch(Context context, Class<? extends BrowserActivity> clazz,
            String url, String title, boolean checkLogin, boolean forceUseWebTitle) {
        final Intent intent = new Intent(context, clazz);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("extra_check_login", checkLogin);
        intent.putExtra("extra_force_use_web_title", forceUseWebTitle);
        ActivityUtils.startActivityFromContext(context, intent);
        ActivityUtils.transitionRight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read first so the login-check flag is already known when it is handed over
        // before the base class onCreate.
        readIntentExtras();
        setLoginCheckEnabled(mCheckLoginOnStart);
        super.onCreate(savedInstanceState);
        // The shadow starts fully transparent. onScrollChanged raises it as the page scrolls.
        setActionBarShadowAlpha(0);
        BrowserActivityTrimmer.trimBrowserActivities(this);
        browserCallback = new WindVaneEventReceiver();
        // This registration is paired with the removal in onDestroy.
        WindVaneManager.addEventListener2(browserCallback);
        WindVaneManager.registerJsPlugin();
    }

    @Override
    protected void loadContent() {
        super.loadContent();
        setupContentView();
    }

    /**
     * Order matters here: initView creates mBrowserView and starts loading, and
     * enableDebugIfNeeded only has an effect once that view exists.
     */
    protected void setupContentView() {
        setContentView(getLayoutId());
        initView();
        enableDebugIfNeeded();
    }

    /**
     * A subclass layout must keep the ids browser_view, bottom_view_container, top_view_container
     * and bottom_shadow, because initView and the shadow methods look them up.
     */
    protected int getLayoutId() {
        return R.layout.activity_browser;
    }

    private void readIntentExtras() {
        final Intent intent = getIntent();
        // resolveInitUrl passes any URL already set through setInitUrl ahead of the "url" extra.
        mInitUrl = resolveInitUrl();
        mTitle = intent.getStringExtra("title");
        mCheckLoginOnStart = intent.getBooleanExtra("extra_check_login", false);
        mForceUseWebTitle = intent.getBooleanExtra("extra_force_use_web_title", false);
    }

    /**
     * Takes effect only when resolveInitUrl runs next. After initView has loaded the page,
     * changing it does not reload anything.
     */
    protected void setInitUrl(String initUrl) {
        mInitUrl = initUrl;
    }

    protected String resolveInitUrl() {
        final Intent intent = getIntent();
        final String url = ParseUtils.firstNotEmpty(mInitUrl, intent.getStringExtra("url"));
        if (DEBUG) {
            LogUtils.d(TAG, "  BrowserActivity,   get Web Url From Intent, url = " + url);
        }
        return url;
    }

    private void initView() {
        // A null or empty title leaves the action bar title blank, so updateTitle can later fill
        // it from the page.
        if (!TextUtils.isEmpty(mTitle)) {
            setActionBarTitle(mTitle);
        }
        mBottomViewContainer = (FrameLayout) findViewById(R.id.bottom_view_container);
        mTopViewContainer = (FrameLayout) findViewById(R.id.top_view_container);
        mTBPullToRefreshBrowserView = (TBPullToRefreshBrowserView) findViewById(R.id.browser_view);
        mBrowserView = (BrowserView) mTBPullToRefreshBrowserView.getRefreshableView();

        // Pulling stays off until a page starts loading. onPageStarted turns it back on only if
        // setPullRefreshEnabled(true) was requested.
        mTBPullToRefreshBrowserView.setPullRefreshEnabled(false); // Disable first

        // Pulling down calls the overridable onPullDownToRefresh, which reloads by default.
        // Pulling up only logs.
        mTBPullToRefreshBrowserView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                LogUtils.d("TBPullToRefreshBrowserView", "onPullDownToRefresh");
                BrowserActivity.this.onPullDownToRefresh(refreshView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                LogUtils.d("TBPullToRefreshBrowserView", "onPullUpToRefresh");
            }
        });

        mTBPullToRefreshBrowserView.setOnPullRefreshStateChangedListener(
                new TBPullToRefreshBrowserView.PullRefreshStateListener() {
                    @Override
                    public void onReleaseToRefresh() {
                    }

                    @Override
                    public void onRefreshing() {

                    }

                    @Override
                    public void onPull(float pullDownY) {
                    }

                    @Override
                    public void onReset() {

                    }
                });
        // Both clients pass page start, finish, error and title events back into this activity's
        // hooks.
        mBrowserView.setWebViewClient(new BrowserWebViewClient(this));
        mBrowserView.setWebChromeClient(new BrowserWebChromeClient());
        mTBPullToRefreshBrowserView.setWebViewScrollListener(mScrollChangedListener);

        // The script interface is added before loadUrl so that scripts on the first page can
        // already reach it.
        addJsAbility();

        loadUrl(mInitUrl);
    }

    /**
     * Reloads the page. The indicator is stopped later from page script, through onPageLoadSuccess
     * or onShowErrorPageFromJs.
     */
    protected void onPullDownToRefresh(PullToRefreshBase refreshView) {
        reload();
    }

    /**
     * Updates both the view and the flag. onPageStarted checks the flag to re-enable pulling after
     * each new page starts.
     */
    protected void setPullRefreshEnabled(boolean enabled) {
        mTBPullToRefreshBrowserView.setPullRefreshEnabled(enabled);
        mPullRefreshEnabled = enabled;
    }

    protected boolean isPullRefreshing() {
        return mTBPullToRefreshBrowserView.isRefreshing();
    }

    /**
     * Finishes the refresh animation on the main thread after the given delay. onPageLoadSuccess
     * uses 500 ms.
     */
    protected void completeRefreshDelayed(int delayMills) {
        MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mTBPullToRefreshBrowserView.completeRefresh();
            }
        }, delayMills);
    }

    protected void enableDebugIfNeeded() {
        // Debugging is switched on only when both conditions hold: the device runs KitKat or later
        // and the app flags are initialized.
        if (SdkVersions.isKitKatOrLater() && AppFlags.initialized) {
            setDebugable(true);
        }
    }

    protected FrameLayout getBottomViewContainer() {
        return mBottomViewContainer;
    }

    public void setBottomViewShadowVisible(boolean visible) {
        findViewById(R.id.bottom_shadow).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void addBottomView(View view) {
        addBottomView(view, true);
    }

    /**
     * A view that already has a parent is detached first, because Android will not add a view that
     * has another parent. The width always matches the container. A height of MATCH_PARENT is
     * turned into WRAP_CONTENT, and a view with no layout params also wraps. For example, a height
     * of 120 px stays 120 px, while MATCH_PARENT becomes WRAP_CONTENT.
     */
    protected void addBottomView(View view, boolean addShadow) {
        final FrameLayout container = mBottomViewContainer;
        if (view != null && container != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            final ViewGroup.LayoutParams params = view.getLayoutParams();
            int height = params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height);
            container.addView(view, lp);
        }
        // The shadow visibility is applied even when view is null.
        setBottomViewShadowVisible(addShadow);
        container.requestLayout();
    }

    /**
     * Detaches the view from whatever parent it has, not only from the bottom container.
     */
    protected void removeBottomView(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so readIntentExtras sees the new extras. The current page is
        // neither rebuilt nor reloaded here.
        setIntent(intent);
        readIntentExtras();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers calls that arrive before setupContentView has created the view.
        if (mBrowserView != null) {
            mBrowserView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mBrowserView != null) {
            mBrowserView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the WindVane registration made in onCreate.
        WindVaneManager.removeEventListener2(browserCallback);
        WindVaneManager.unregisterJsPlugin();
        if (mBrowserView != null) {
            // The script interface is removed before the view is destroyed.
            mBrowserView.removeJavascriptInterface(JS_NAMESPACE);
            mBrowserView.destroy();
        }
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        super.onCreateOptionsMenuItems(actionBar);
    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem item) {
        super.onOptionsMenuItemSelected(item);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The web view gets the key first. The activity's default handling runs only when the web
        // view does not consume the key.
        if (handleBrowserKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private boolean handleBrowserKeyUp(int keyCode, KeyEvent event) {
        return mBrowserView != null && mBrowserView.onKeyUp(keyCode, event);
    }

    /**
     * A subclass that overrides createDefaultJsObject must not return null, or this throws
     * IllegalArgumentException. onAddJsAbility then lets subclasses attach more interfaces to the
     * same view.
     */
    private void addJsAbility() {
        final BaseJavascriptObject jsObject = createDefaultJsObject();
        if (jsObject == null) {
            throw new IllegalArgumentException("createDefaultJsObject Can not be null !");
        }
        mBrowserView.addJavascriptInterface(jsObject, JS_NAMESPACE);
        onAddJsAbility(mBrowserView);
    }

    protected BaseJavascriptObject createDefaultJsObject() {
        return new JavascriptObjectWrapper(this);
    }

    public void setAutoSetTitleFromWeb(boolean autoSetTitleFromWeb) {
        mAutoSetTitleFromWeb = autoSetTitleFromWeb;
    }

    /**
     * Because && binds tighter than ||, a forced web title is always applied. Otherwise the title
     * is applied only when auto-title is on, the action bar exists and its title is still empty.
     * For example, a launch with title "Help" and no force flag keeps "Help". The method runs from
     * both onReceivedTitle and onPageFinished.
     */
    private void updateTitle(String title) {
        if (mForceUseWebTitle || mAutoSetTitleFromWeb
                && getBdActionBar() != null && TextUtils.isEmpty(getBdActionBar().getTitle())) {
            setActionBarTitle(title);
        }
    }

    /**
     * Returns an empty string, not null, when the view has not been created yet.
     */
    public String getUrl() {
        return mBrowserView != null ? mBrowserView.getUrl() : "";
    }

    public boolean canGoBack() {
        return mBrowserView != null && mBrowserView.canGoBack();
    }

    public boolean goBack() {
        return mBrowserView != null && mBrowserView.goBack();
    }

    public void loadUrl(String url) {
        if (DEBUG) {
            LogUtils.i(TAG, "  BrowserActivity,   loadUrl(), url= " + url);
        }
        if (mBrowserView != null) {
            mBrowserView.loadUrl(url);
        }
    }

    public void clearHistory() {
        if (mBrowserView != null) {
            mBrowserView.clearHistory();
        }
    }

    public void loadJavascript(String codeStr) {
        if (DEBUG) {
            LogUtils.i(TAG, "  BrowserActivity,   loadJavascript(), javascript= " + codeStr);
        }
        if (mBrowserView != null) {
            mBrowserView.loadJavascript(codeStr);
        }
    }

    public void reload() {
        if (mBrowserView != null) {
            mBrowserView.reload();
        }
    }

    /**
     * The shadow alpha equals the scroll offset divided by the action bar height, capped at 1.
     * With a height of 48 px, y = 24 gives 0.5 and y = 96 gives 1.0. Once controlTitleBarAction
     * clears mActionBarShadowEnabled, this does nothing for the rest of the activity's life.
     */
    protected void onScrollChanged(BaseWebView webView, int x, int y, int oldX, int oldY) {
        if (DEBUG) {
            LogUtils.d(TAG, "  BrowserActivity,   onScrollChanged()" + "," +
                    "  x = " + x + ", y = " + y + ", oldx = " + oldX + ", oldy = " + oldY);
        }
        if (mActionBarShadowEnabled) {
            final float headHeight = getResources().getDimension(R.dimen.action_bar_height);
            setActionBarShadowAlpha(Math.min((y / headHeight), 1.0F));
            showActionBarShadow(true);
        }
    }

    public void setDebugable(boolean debugable) {
        if (mBrowserView != null) {
            mBrowserView.setDebugable(debugable);
        }
    }

    protected BrowserView getBrowserView() {
        return mBrowserView;
    }

    /**
     * The bottom shadow line is recoloured as well, using the dark or white line colour.
     */
    public void setBrowserViewNightMode(boolean isNight) {
        if (mBrowserView != null) {
            mBrowserView.setNightMode(isNight);
        }
        findViewById(R.id.bottom_shadow).
                setBackgroundColor(isNight ? ContextCompat.getColor(this, R.color.item_line_dark) :
                        ContextCompat.getColor(this, R.color.item_line_white));
    }

    private void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (DEBUG) {
            LogUtils.d(TAG, "  BrowserActivity,   onPageStarted(),  url = " + url);
        }
        // Pulling is re-enabled only when it was requested and no refresh is running, so an active
        // pull is left as it is.
        if (mPullRefreshEnabled && !isPullRefreshing()) {
            mTBPullToRefreshBrowserView.setPullRefreshEnabled(true);
        }
    }

    protected void onPageFinished(WebView view, String url) {
        if (DEBUG) {
            LogUtils.d(TAG, "  BrowserActivity,   onPageFinished(),  url = " + url);
        }
    }

    protected void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        if (DEBUG) {
            LogUtils.d(TAG, "  BrowserActivity,   onReceivedError(),  failingUrl = "
                    + failingUrl);
        }
        // A load error during a pull disables further pulling. The pull is enabled again when the
        // next page starts.
        if (isPullRefreshing()) {
            mTBPullToRefreshBrowserView.setPullRefreshEnabled(false);
        }
    }

    /**
     * The wrapper calls this on the UI thread. The 500 ms delay leaves the indicator visible
     * briefly before it is finished.
     */
    protected void onPageLoadSuccess(String jsonString) {
        if (DEBUG) {
            LogUtils.d(TAG, "  BrowserActivity,   onPageLoadSuccess(),  jsonString = " + jsonString);
        }
        if (isPullRefreshing()) {
            completeRefreshDelayed(500);
        }
    }

    /**
     * When page script reports an error page, the indicator is finished at once.
     */
    protected void onShowErrorPageFromJs(String jsonString) {
        if (DEBUG) {
            LogUtils.d(TAG, "  BrowserActivity,   onShowErrorPageFromJsCall(),  jsonString = " + jsonString);
        }
        if (isPullRefreshing()) {
            mTBPullToRefreshBrowserView.completeRefresh();
        }
    }

    /**
     * true 外部处理参数 false内部处理
     *
     * @param pageKey 自定义标识符
     * @param params  参数
     */
    protected boolean dispatchPage(String pageKey, JSONObject params) {
        // The default false is what the script object's disPatchPage returns for every page key.
        return false;
    }

    /**
     * 拦截：未登录或账号类型无效时先登录
     */
    protected boolean interceptForLogin(final String pageKey, final JSONObject params) {
        // If the user is not logged in, login starts, a toast follows 500 ms later, and the method
        // returns true. If the user is logged in but the account type is invalid, the listener
        // waits on auto-login and the method returns true. Otherwise it returns false. The
        // listener treats result code 0 as success and any other code as failure, and passes the
        // same pageKey and params along so a subclass can resume.
        final AccountService accountManager = AccountManagerHolder.getAccountManager();
        final OnLoginResultListener loginResultListener = new OnLoginResultListener() {
            @Override
            public void onResult(int requestCode) {
                if (requestCode == 0) {
                    onLoginSucceeded(pageKey, params);
                } else {
                    onLoginFailed(pageKey, params);
                }
            }
        };
        if (!accountManager.isLoggedIn()) {
            final LoginOptions options = new LoginOptions.Builder()
                    .setTransitionType(2).build();
            accountManager.login(BrowserActivity.this, options, loginResultListener);
            final int DELAY = 500;
            MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showToast(getString(R.string.view_need_login));
                }
            }, DELAY);
            return true;
        } else if (!AccountHelper.isAccountTypeValid()) {
            AccountAutoLogin.addLoginListener(BrowserActivity.this, loginResultListener);
            return true;
        }
        return false;
    }

    protected void onLoginSucceeded(String pageKey, JSONObject params) {
    }

    protected void onLoginFailed(String pageKey, JSONObject params) {
    }

    /**
     * By default the activity does not handle login requests, and the script object returns this
     * false.
     */
    protected boolean onHandleNeedLogin(JSONObject params) {
        if (DEBUG) {
            LogUtils.d(TAG, "  BrowserActivity,   onHandleNeedLogin(),  params = " + params);
        }
        return false;
    }

    protected void onAddJsAbility(BrowserView view) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1000, RESULT_OK reloads the page and any other result closes the
        // activity with no animation. Other request codes are left to the base class.
        if (resultCode == RESULT_OK && requestCode == 1000) {
            reload();
        } else if (requestCode == 1000) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * If the view already exists it gets the listener at once. Otherwise only the field is stored.
     */
    public void setFileChooser(BrowserView.FileChooserListener fileChooser) {
        this.fileChooser = fileChooser;
        if (mBrowserView != null) {
            mBrowserView.setFileChooser(this.fileChooser);
        }
    }

    /**
     * Bridges page-script calls to the activity. Interface methods run on a WebView background
     * thread, so UI work is posted with runOnUiThread, and the base result is returned without
     * waiting for it.
     */
    public static class JavascriptObjectWrapper extends BaseJavascriptObject {
        private final BrowserActivity mBrowserActivity;

        public JavascriptObjectWrapper(BrowserActivity browserActivity) {
            mBrowserActivity = browserActivity;
        }

        @Override
        @JavascriptInterface
        public String onPageLoadSuccess(final String jsonString) {
            if (mBrowserActivity != null) {
                mBrowserActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBrowserActivity.onPageLoadSuccess(jsonString);
                    }
                });
            }
            return super.onPageLoadSuccess(jsonString);
        }

        @Override
        @JavascriptInterface
        public String showErrorPage(final String jsonString) {
            if (mBrowserActivity != null) {
                mBrowserActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBrowserActivity.onShowErrorPageFromJs(jsonString);
                    }
                });
            }
            return super.showErrorPage(jsonString);
        }

        /**
         * The base handling always runs, but its result counts only when there is no activity.
         * Otherwise onHandleNeedLogin decides.
         */
        @Override
        @JavascriptInterface
        protected boolean handleNeedLogin(JSONObject params) {
            final boolean defaultHandled = super.handleNeedLogin(params);
            return mBrowserActivity == null ? defaultHandled
                    : mBrowserActivity.onHandleNeedLogin(params);
        }

        /**
         * Parses the JSON argument. A "divider" value of "close" permanently stops the action bar
         * shadow. The result is always built from false.
         */
        @JavascriptInterface
        @Override
        public String controlTitleBarAction(String ojbectStr) {
            if (AppConfig.DEBUG) {
                LogUtils.i("browserActivity", "browserActivity.controlTitleBarAction:" + ojbectStr);
            }
            JsParams param = new JsParams(ojbectStr);
            String divider = param.getString("divider");
            if ("close".equals(divider)) {
                mBrowserActivity.mActionBarShadowEnabled = false;
            }
            return new JsResultBuilder().buildResult(
                    false);
        }

        /**
         * Hands page dispatch to the activity's overridable dispatchPage.
         */
        @Override
        protected boolean disPatchPage(final String pageKey, final JSONObject params) {
            return mBrowserActivity.dispatchPage(pageKey, params);
        }
    }

    /**
     * Each callback runs the WindVane behaviour in super first, then the matching activity hook.
     */
    private class BrowserWebViewClient extends WVWebViewClient {

        public BrowserWebViewClient(Context context) {
            super(context);
        }

        @Override
        public void onPageStarted(WebView webView, final String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            if (DEBUG) {
                LogUtils.d(TAG, "  BrowserActivity,   onPageStarted() = " + url);
            }
            BrowserActivity.this.onPageStarted(webView, url, favicon);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // The title is updated before the activity's onPageFinished hook runs.
            if (mBrowserView != null) {
                updateTitle(mBrowserView.getTitle());
            }
            if (DEBUG) {
                LogUtils.d(TAG, "  BrowserActivity,   onPageFinished()  url = " + url);
                LogUtils.d(TAG, "  BrowserActivity,   update title = " + mBrowserView.getTitle());
            }
            BrowserActivity.this.onPageFinished(webView, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            BrowserActivity.this.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Applies the page title to the action bar as soon as the page reports it, subject to
     * updateTitle's rules.
     */
    private class BrowserWebChromeClient extends WVWebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            updateTitle(title);
            if (DEBUG) {
                LogUtils.d(TAG, "  BrowserActivity,   onReceivedTitle()  title = " + title);
            }
        }
    }

}
