/*
 * Hosts a web page inside an action-bar screen, with optional pull-to-refresh, a bottom view slot
 * and a JavaScript bridge named "melnetro". Static launch helpers pack the URL, title and two
 * flags into Intent extras, which onCreate reads back before the base class runs. The page view is
 * built only in onLoginReady, so mBrowserView stays null until then, and every public helper
 * checks for that. Page and title callbacks from the two inner client classes, and bridge calls
 * from the page, are routed back into overridable activity methods. Those methods drive the
 * pull-to-refresh state, the title and the action bar shadow.
 */
package com.melnetro.android.core.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.taobao.windvane.webview.h;
import android.taobao.windvane.webview.j;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bravadex.android.utils.DeviceUtils;
import com.bravadex.android.utils.Logger;
import com.bravadex.android.utils.UrlUtils;
import com.melnetro.android.AppConfig;
import com.melnetro.android.app.ActionBar;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActivityHelper;
import com.melnetro.android.app.AppSwitches;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.browser.registry.BrowserRegistry;
import com.melnetro.android.core.browser.js.JsResult;
import com.melnetro.android.core.browser.js.JsonParams;
import com.melnetro.android.core.browser.js.WebBaseJavascriptObject;
import com.melnetro.android.core.browser.webkit.BaseWebView;
import com.melnetro.android.core.browser.webkit.ScrollChangedListener;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.menu.ActionMenuItem;
import com.melnetro.android.ui.pullrefresh.PullToRefreshView;

import org.json.JSONObject;

public class BrowserActivity extends ActionBarActivity {

    private static final boolean DEBUG = AppConfig.DEBUG;

    private BrowserView mBrowserView;
    private String mInitUrl;
    private BrowserEventListener mEventListener;
    private String mTitle;
    private FrameLayout mBottomViewContainer;
    private FrameLayout mTopViewContainer;
    protected TBPullToRefreshBrowserView mTBPullToRefreshBrowserView;
    private BrowserView.FileChooser mFileChooser;
    /**
     * Forwards scroll events to the overridable onScrollChanged, so subclasses can react to
     * scrolling without replacing the listener.
     */
    private ScrollChangedListener mScrollChangedListener = new ScrollChangedListener() {
        @Override
        public void onScrollChanged(BaseWebView webView, int l, int t, int oldl, int oldt) {
            BrowserActivity.this.onScrollChanged(webView, l, t, oldl, oldt);
        }
    };
    /**
     * Title policy flags: mAutoSetTitleFromWeb lets a page title fill an empty action bar title,
     * and mForceUseWebTitle makes every page title replace it.
     */
    private boolean mAutoSetTitleFromWeb = true;
    private boolean mCheckLogin = false;
    private boolean mForceUseWebTitle = false;
    /**
     * Remembers the caller's pull-to-refresh choice; the widget itself is switched off on error
     * and switched back on when the next page starts.
     */
    private boolean mPullRefreshEnabled = false;

    /**
     * Cleared from the page through controlTitleBarAction with divider "close", after which
     * scrolling no longer changes the action bar shadow.
     */
    protected boolean mShowShadowOnScroll = true;

    public static void launchWithUrl(Context context, String url) {
        launchWithUrlAndTitle(context, url, null);
    }

    public static void launchWithUrlAndTitle(Context context,
            String url, String title) {
        launchWithFlags(context, BrowserActivity.class, url, title, false, false);
    }

    public static void launchWithLoginCheck(Context context,
            String url, String title, boolean forceUseWebTitle) {
        launchWithFlags(context, BrowserActivity.class, url, title, true, forceUseWebTitle);
    }

    public static void launchWithClass(Context context,
            Class<? extends BrowserActivity> clazz, String url, String title,
            boolean checkLogin) {
        launchWithFlags(context, clazz, url, title, checkLogin, false);
    }

    /**
     * The extra keys written here must match those read in readIntentExtras2, or the flags
     * silently fall back to false and the title to null.
     */
    public static void launchWithFlags(Context context,
                                       Class<? extends BrowserActivity> clazz,
                                       String url, String title,
                                       boolean checkLogin, boolean forceUseWebTitle) {
        Intent i = new Intent(context, clazz);
        i.putExtra("url", url);
        i.putExtra("title", title);
        i.putExtra("extra_check_login", checkLogin);
        i.putExtra("extra_force_use_web_title", forceUseWebTitle);
        ActivityHelper.startActivity(context, i);
        ActivityHelper.applyEnterTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read and the login-check flag is set before super.onCreate, so both are
        // already in place when the base class's onCreate runs.
        readIntentExtras2();
        setLoginCheckEnabled(mCheckLogin);

        super.onCreate(savedInstanceState);

        setActionBarShadowAlpha(0.0f);
        // Register and the listener below are undone in onDestroy; the bus is cleared there too,
        // not only unregistered.
        BrowserRegistry.register(this);
        mEventListener = new BrowserEventListener();
        BrowserEventBus.register(mEventListener);
        BrowserEventBus.init();
    }

    @Override
    protected void onLoginReady() {
        super.onLoginReady();
        initContent();
    }

    /**
     * 初始化页面内容
     */
    protected void initContent() {
        // The layout must be set before initView, since initView looks up views by id and casts
        // them without null checks.
        setContentView(getLayoutId());
        initView();
        initDebugMode();
    }

    protected int getLayoutId() {
        return R.layout.activity_browser;
    }

    private void readIntentExtras2() {
        Intent intent = getIntent();
        // Runs before resolveInitUrl can see any saved URL except one a subclass set through
        // setInitUrl before onCreate.
        mInitUrl = resolveInitUrl();
        mTitle = intent.getStringExtra("title");
        mCheckLogin = intent.getBooleanExtra("extra_check_login", false);
        mForceUseWebTitle = intent.getBooleanExtra("extra_force_use_web_title", false);
    }

    protected void setInitUrl(String initUrl) {
        mInitUrl = initUrl;
    }

    /**
     * Combines the current mInitUrl with the Intent's "url" extra through UrlUtils.resolveUrl;
     * subclasses may override to supply their own URL.
     */
    protected String resolveInitUrl() {
        Intent intent = getIntent();
        String url = UrlUtils.resolveUrl(mInitUrl, intent.getStringExtra("url"));
        if (DEBUG) Logger.d("BrowserActivity", "  BrowserActivity,   get Web Url From Intent, url = " + url);
        return url;
    }

    /**
     * An Intent title is applied first, so later page titles replace it only when
     * mForceUseWebTitle is set (see updateTitle).
     */
    private void initView() {
        if (!TextUtils.isEmpty(mTitle)) {
            setActionBarTitle(mTitle);
        }
        mBottomViewContainer = (FrameLayout) findViewById(R.id.bottom_view_container);
        mTopViewContainer = (FrameLayout) findViewById(R.id.top_view_container);
        mTBPullToRefreshBrowserView = (TBPullToRefreshBrowserView)
                findViewById(R.id.browser_view);
        mBrowserView = (BrowserView) mTBPullToRefreshBrowserView.getRefreshableView();
        // Pull-to-refresh starts off even if a subclass wants it; onPageStarted switches it on
        // once a page begins loading.
        mTBPullToRefreshBrowserView.setPullRefreshEnabled(false);
        mTBPullToRefreshBrowserView.setOnRefreshListener(new PullToRefreshView.OnPullRefreshListener() {
            @Override
            public void onPullDownToRefresh(PullToRefreshView tbPullToRefreshBrowserView) {
                Logger.d("TBPullToRefreshBrowserView", "onPullDownToRefresh");
                BrowserActivity.this.onPullDownToRefresh(tbPullToRefreshBrowserView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshView tbPullToRefreshBrowserView) {
                Logger.d("TBPullToRefreshBrowserView", "onPullUpToRefresh");
            }
        });
        // No-op handlers; the widget is given a listener but nothing here reacts to pull states.
        mTBPullToRefreshBrowserView.setOnPullRefreshStateChangedListener(new TBPullToRefreshBrowserView.PullRefreshStateListener() {
            @Override
            public void onPull(float y) {

            }

            @Override
            public void onReset() {

            }

            @Override
            public void onReleaseToRefresh() {

            }

            @Override
            public void onRefreshing() {

            }
        });
        mBrowserView.setWebViewClient(new BrowserWebViewClient(this));
        mBrowserView.setWebChromeClient(new BrowserWebChromeClient());
        mTBPullToRefreshBrowserView.setWebViewScrollListener(mScrollChangedListener);

        // The bridge is attached before the first loadUrl, so the first page is loaded with
        // "melnetro" already registered.
        addJsAbility();

        loadUrl(mInitUrl);
    }

    protected void onPullDownToRefresh(PullToRefreshView tbPullToRefreshBrowserView) {
        reload();
    }

    /**
     * 设置是否可以进行下拉刷新
     */
    protected void setPullRefreshEnabled(boolean enabled) {
        mTBPullToRefreshBrowserView.setPullRefreshEnabled(enabled);
        mPullRefreshEnabled = enabled;
    }

    protected boolean isPullRefreshing() {
        return mTBPullToRefreshBrowserView.isRefreshing();
    }

    /**
     * Finishes the refresh on the main thread after delay milliseconds; onPageLoadSuccess uses
     * 500, so the spinner stays half a second after the page reports success.
     */
    protected void finishRefreshDelayed(int delay) {
        MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mTBPullToRefreshBrowserView.finishRefresh();
            }
        }, delay);
    }

    /**
     * 进入Debug模式
     */
    protected void initDebugMode() {
        // Both a debug build and the debugEnabled switch are required; otherwise the browser
        // view's debug mode is left untouched.
        if (DeviceUtils.isDebugBuild() && AppSwitches.debugEnabled) {
            setDebugable(true);
        }
    }

    protected FrameLayout getBottomViewContainer() {
        return mBottomViewContainer;
    }

    public void setBottomViewShadowVisible(boolean visible) {
        View view = (View) findViewById(R.id.bottom_shadow);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void addBottomView(View view) {
        addBottomView(view, true);
    }

    /**
     * Width is always MATCH_PARENT; a MATCH_PARENT height becomes WRAP_CONTENT, so a bottom view
     * cannot take over the whole container.
     */
    protected void addBottomView(View view, boolean isShadowShow) {
        final FrameLayout container = mBottomViewContainer;
        if (view != null && container != null) {
            // Android refuses to add a view that already has a parent, so it is first detached
            // from wherever it was.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            ViewGroup.LayoutParams params = view.getLayoutParams();
            int height = params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            container.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
        }
        // The shadow is updated even when view or container is null, so passing null just toggles
        // the shadow.
        setBottomViewShadowVisible(isShadowShow);
    }

    protected void removeBottomView(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readIntentExtras2();
    }

    @Override
    protected void onPause() {
        super.onPause();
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
        // The "melnetro" bridge is removed before destroy so the page cannot call back into this
        // activity while it is torn down.
        super.onDestroy();
        BrowserEventBus.unregister(mEventListener);
        BrowserEventBus.clear();
        if (mBrowserView != null) {
            mBrowserView.removeJavascriptInterface("melnetro");
            mBrowserView.destroy();
        }
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar bar) {
        super.onCreateOptionsMenuItems(bar);
    }

    @Override
    public void onOptionsMenuItemSelected(ActionMenuItem item) {
        super.onOptionsMenuItemSelected(item);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The browser view gets the key first; only keys it does not consume reach the default
        // activity handling.
        if (dispatchKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private boolean dispatchKeyUp(int keyCode, KeyEvent event) {
        if (mBrowserView != null) {
            return mBrowserView.onKeyUp(keyCode, event);
        }
        return false;
    }

    /**
     * 添加JS功能
     */
    private void addJsAbility() {
        // A subclass returning null from createDefaultJsObject fails fast here instead of running
        // without the bridge.
        WebBaseJavascriptObject object = createDefaultJsObject();
        if (object == null) {
            throw new IllegalArgumentException("createDefaultJsObject Can not be null !");
        }

        mBrowserView.addJavascriptInterface(object, "melnetro");

        onAddJsAbility(mBrowserView);
    }

    protected void onAddJsAbility(BrowserView browserView) {

    }

    protected WebBaseJavascriptObject createDefaultJsObject() {
        return new WebBaseJavascriptObjectWrapper(this);
    }

    public void setAutoSetTitleFromWeb(boolean isAutoSetTitle) {
        mAutoSetTitleFromWeb = isAutoSetTitle;
    }

    /**
     * Example: with an Intent title "Help", the bar title is non-empty, so a page title "FAQ" is
     * ignored unless mForceUseWebTitle is true; with no Intent title and auto-title on, "FAQ" is
     * shown.
     */
    private void updateTitle(String title) {
        if (mForceUseWebTitle || (mAutoSetTitleFromWeb &&
                getBdActionBar() != null &&
                TextUtils.isEmpty(getBdActionBar().getTitle()))) {
            setActionBarTitle(title);
        }
    }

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
        if (DEBUG) Logger.i("BrowserActivity", "  BrowserActivity,   loadUrl(), url= " + url);
        if (mBrowserView != null) {
            mBrowserView.loadUrl(url);
        }
    }

    public void loadJavascript(String js) {
        if (DEBUG) Logger.i("BrowserActivity", "  BrowserActivity,   loadJavascript(), javascript= " + js);
        if (mBrowserView != null) {
            mBrowserView.loadJavascript(js);
        }
    }

    public void reload() {
        if (mBrowserView != null) {
            mBrowserView.reload();
        }
    }

    protected void onScrollChanged(BaseWebView webView, int l, int t, int oldl, int oldt) {
        if (DEBUG) Logger.d("BrowserActivity", "  BrowserActivity,   onScrollChanged(),  "
                + "x = " + l + ", y = " + t + ", oldx = " + oldl + ", oldy = " + oldt);
        if (mShowShadowOnScroll) {
            // Shadow alpha grows with vertical scroll and caps at 1; for example t = 60 with a
            // 120-pixel action bar height gives 0.5, and any t of 120 or more gives 1.
            setActionBarShadowAlpha(Math.min(t / getResources().getDimension(
                    R.dimen.action_bar_height), 1.0f));
            showActionBarShadow(true);
        }
    }

    public void setDebugable(boolean debuggable) {
        if (mBrowserView != null) {
            mBrowserView.setDebugable(debuggable);
        }
    }

    protected BrowserView getBrowserView() {
        return mBrowserView;
    }

    /**
     * 同时设置底部导航栏的遮罩以及webview的内容的NightMode
     */
    public void setBrowserViewNightMode(boolean isNightMode) {
        if (mBrowserView != null) {
            mBrowserView.setNightMode(isNightMode);
        }
        View v = findViewById(R.id.bottom_shadow);
        v.setBackgroundColor(isNightMode ? getResources().getColor(R.color.item_line_dark) :
                getResources().getColor(R.color.item_line_white));
    }

    private void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (DEBUG) Logger.d("BrowserActivity", "  BrowserActivity,   onPageStarted(),  url = " + url);
        // Turns pull-to-refresh back on for each new page when the caller enabled it, but not
        // during an active refresh, so the running gesture is left alone.
        if (mPullRefreshEnabled && !isPullRefreshing()) {
            mTBPullToRefreshBrowserView.setPullRefreshEnabled(true);
        }
    }

    protected void onPageFinished(WebView view, String finishedUrl) {
        if (DEBUG) Logger.d("BrowserActivity", "  BrowserActivity,   onPageFinished(),  url = " + finishedUrl);
    }

    protected void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (DEBUG) Logger.d("BrowserActivity", "  BrowserActivity,   onReceivedError(),  failingUrl = " + failingUrl);
        // A failed load during a refresh disables the pull widget; it comes back on the next
        // onPageStarted if mPullRefreshEnabled is set.
        if (isPullRefreshing()) {
            mTBPullToRefreshBrowserView.setPullRefreshEnabled(false);
        }
    }

    /**
     * 提供给JsObject使用，处理网页加载成功
     * 可在子类中重写，处理成功后的逻辑
     */
    protected void onPageLoadSuccess(String params) {
        if (DEBUG) Logger.d("BrowserActivity", "  BrowserActivity,   onPageLoadSuccess(),  jsonString = " + params);
        // Called on the UI thread through the bridge wrapper; the refresh is only finished when
        // one is actually running.
        if (isPullRefreshing()) {
            finishRefreshDelayed(500);
        }
    }

    /**
     * 提供给JsObject使用，显示错误页
     * 可在子类中重写，处理错误页显示
     */
    protected void onShowErrorPage(String params) {
        if (DEBUG) Logger.d("BrowserActivity", "  BrowserActivity,   onShowErrorPageFromJsCall(),  jsonString = " + params);
        if (isPullRefreshing()) {
            mTBPullToRefreshBrowserView.finishRefresh();
        }
    }

    protected boolean onHandleNeedLogin(JSONObject params) {
        if (DEBUG) Logger.d("BrowserActivity", "  BrowserActivity,   onHandleNeedLogin(),  params = " + params);
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 1000, a successful result reloads the page and any other result closes
        // this screen with no exit animation.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            reload();
        } else if (requestCode == 1000) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Each callback calls super first, then hands the event to the matching activity method so
     * subclasses only override those.
     */
    private class BrowserWebViewClient extends j {

        public BrowserWebViewClient(Context context) {
            super(context);
        }

        @Override
        public void onPageStarted(WebView view, String finishedUrl, Bitmap favicon) {
            super.onPageStarted(view, finishedUrl, favicon);
            if (DEBUG) Logger.d("BrowserActivity", "  BrowserActivity,   onPageStarted() = " + finishedUrl);

            BrowserActivity.this.onPageStarted(view, finishedUrl, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String finishedUrl) {
            super.onPageFinished(view, finishedUrl);
            // The title is also updated from onReceivedTitle; doing it here too covers a title
            // that is already known when loading ends.
            if (mBrowserView != null) {
                updateTitle(mBrowserView.getTitle());
            }
            if (DEBUG) {
                Logger.d("BrowserActivity", "  BrowserActivity,   onPageFinished()" + "  url = "
                        + finishedUrl);
                Logger.d("BrowserActivity", "  BrowserActivity,   update title = "
                        + mBrowserView.getTitle());
            }

            BrowserActivity.this.onPageFinished(view, finishedUrl);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            BrowserActivity.this.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Passes each received page title through updateTitle, so the title rules live in one place.
     */
    private class BrowserWebChromeClient extends h {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            updateTitle(title);
            if (DEBUG) Logger.d("BrowserActivity", "  BrowserActivity,   onReceivedTitle()" + "  title = "
                    + title);
        }
    }

    /**
     * The chooser is kept in mFileChooser and passed on immediately only when the browser view
     * already exists.
     */
    public void setFileChooser(BrowserView.FileChooser fileChooser) {
        mFileChooser = fileChooser;
        if (mBrowserView != null) {
            mBrowserView.setFileChooser(mFileChooser);
        }
    }

    /**
     * Bridge exposed to page scripts as "melnetro"; it keeps a reference to the activity and
     * forwards page events to its overridable hooks.
     */
    public static class WebBaseJavascriptObjectWrapper extends WebBaseJavascriptObject {

        private final BrowserActivity mBrowserActivity;

        public WebBaseJavascriptObjectWrapper(BrowserActivity browserActivity) {
            mBrowserActivity = browserActivity;
        }

        /**
         * 需注明 @JavascriptInterface 供js调用
         */
        @Override
        @JavascriptInterface
        public String onPageLoadSuccess(final String params) {
            if (mBrowserActivity != null) {
                // Bridge calls arrive on a WebView background thread, so activity hooks that touch
                // views are posted to the UI thread; the return value does not wait for them.
                mBrowserActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBrowserActivity.onPageLoadSuccess(params);
                    }
                });
            }
            return super.onPageLoadSuccess(params);
        }

        @Override
        @JavascriptInterface
        public String showErrorPage(final String params) {
            if (mBrowserActivity != null) {
                mBrowserActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBrowserActivity.onShowErrorPage(params);
                    }
                });
            }
            return super.showErrorPage(params);
        }

        @Override
        @JavascriptInterface
        protected boolean handleNeedLogin(JSONObject params) {
            // The superclass result is computed but replaced by the activity's answer whenever an
            // activity is attached, which it is when built by createDefaultJsObject.
            boolean rs = super.handleNeedLogin(params);
            if (mBrowserActivity != null) {
                rs = mBrowserActivity.onHandleNeedLogin(params);
            }
            return rs;
        }

        /**
         * 控制actionbar分割线的显示
         */
        @Override
        @JavascriptInterface
        public String controlTitleBarAction(String paramsJson) {
            if (AppConfig.DEBUG)
                Logger.i("browserActivity", "browserActivity.controlTitleBarAction:"+paramsJson);

            JsonParams param = new JsonParams(paramsJson);
            String divider = param.getString("divider");

            // Only the value "close" changes state; any other or missing divider leaves the shadow
            // behaviour as it was, and the reply is the same either way.
            if ("close".equals(divider)) {
                mBrowserActivity.mShowShadowOnScroll = false;
            }
            JsResult result = new JsResult();
            return result.toJson(false);
        }

    }
}
