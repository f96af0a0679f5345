/*
 * A FrameLayout that wraps a WebView inflated from a layout, together with a loading overlay and a
 * network-error overlay. It turns WebView callbacks into overlay changes and forwards them to
 * optional WindVane clients set by the caller. The inner client classes send each page event
 * through the notify* methods. These start a 30-second timeout when the first request of a load
 * actually starts and cancel it when the page finishes or fails. When the timeout fires while the
 * loading overlay is still showing, the error overlay replaces it. URLs that the WebkitUrlFilter
 * trusts get common parameters appended, and this view loads them itself when the caller's client
 * does not. Overlay changes are posted to a handler so they run in posting order.
 */
package com.bravadex.tmreader.common.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.taobao.windvane.webview.WVWebChromeClient;
import android.taobao.windvane.webview.WVWebViewClient;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.b.WebViewUtils;
import com.bravadex.tmreader.app.BaseActivity;
import com.bravadex.tmreader.common.browser.js.BaseJavascriptObject;
import com.bravadex.tmreader.common.browser.js.WebkitUrlFilter;
import com.bravadex.tmreader.common.browser.utils.BrowserUtils;
import com.bravadex.tmreader.common.browser.webkit.BaseWebView;
import com.bravadex.tmreader.common.browser.webkit.OnScrollChangedListener;
import com.bravadex.tmreader.common.browser.webkit.OnTouchEventDispatchListener;
import com.bravadex.tmreader.common.ui.NetworkErrorView;
import com.bravadex.tmreader.ui.LoadingView;
import com.melnetro.android.AppConfig;
import com.melnetro.android.main.R;

public class BrowserView extends FrameLayout {

    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * 首次请求（load/redirect）超时，显示错误页面
     */
    private static final int PENDING_FIRST_LOAD_TIMEOUT = 100;

    /**
     * 1000 * 30 = 30,000 ms between the first page start and the timeout check.
     */
    private static final long PENDING_FIRST_LOAD_TIME = 1000 * 30;
    private View mRootView;
    private BaseWebView webView;
    private LoadingView mLoadingView;
    private NetworkErrorView mNetworkErrorView;
    /**
     * True means the next onPageStarted must arm the timeout. It is cleared there and set again by
     * shouldOverrideUrl and reloadCurrentUrl.
     */
    private boolean pendingFirstLoad = true;

    /**
     * While false, onLongClick returns true and so consumes the long press, which blocks the
     * WebView's own long-press handling.
     */
    private boolean longClickEnabled = false;

    private FileChooserListener fileChooser;

    private String mUrl;

    private WebkitUrlFilter urlHelper = new WebkitUrlFilter();

    private Rect loadingViewMargins;
    private Rect netErrorViewMargins;

    /**
     * Stays at -1 until the WebView reports its first scale change.
     */
    private float lastScale = -1;

    /**
     * Caller-supplied clients that receive the forwarded events; either may be null, and every
     * forward checks for null first.
     */
    private WVWebViewClient webViewClient;
    private WVWebChromeClient webChromeClient;

    /**
     * Carries both the timeout message and the posted overlay runnables; destroy removes both
     * kinds.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PENDING_FIRST_LOAD_TIMEOUT) {
                onLoadingTimeout();
            }
        }
    };

    public BrowserView(Context context) {
        super(context);
        init(context);
    }

    public BrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BrowserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Inflated with no parent and then added, so the root gets default FrameLayout layout
        // params from addView.
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_browser,
                null);
        addView(mRootView);
        webView = (BaseWebView) mRootView
                .findViewById(R.id.common_webview);
        mLoadingView = (LoadingView) mRootView.findViewById(R.id.loadingview);
        mNetworkErrorView = (NetworkErrorView) mRootView.findViewById(R.id.net_errorview);
        mNetworkErrorView.setRetryClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadCurrentUrl();
            }
        });
        // Must come after the findViewById calls, since the settings and clients are applied to
        // webView.
        initWebSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebSettings() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        // Pins page text zoom at 100 percent, matching the disabled zoom above.
        settings.setTextZoom(100);
        settings.setDomStorageEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboardOnTouch(event, v);
                // Returning false leaves the touch unconsumed, so the WebView still scrolls and
                // clicks; only ACTION_DOWN hides the keyboard.
                return false;
            }
        });

        // These inner clients own the WebView callbacks; the caller's clients passed to
        // setWebViewClient and setWebChromeClient get events only through the notify* forwards.
        webView.setWebViewClient(new BrowserWebViewClient(webView.getContext()));
        webView.setWebChromeClient(new BrowserChromeClient());

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return !longClickEnabled;
            }
        });

        WebViewUtils.setMixedContentMode(settings, WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        WebViewUtils.setAcceptThirdPartyCookies(webView, true);
    }

    protected void onLoadingTimeout() {
        // If the loading overlay was already dismissed, a timeout that fires later does nothing.
        if (mLoadingView != null && mLoadingView.isShown()) {
            showNetErrorView(getContext().getString(R.string.web_error_text));
            dismissLoadingView();
        }
    }

    protected void reloadCurrentUrl() {
        // mUrl must be set, by setUrl or loadUrlWithLoading. Even so, webView.reload() reloads the
        // WebView's current page, not mUrl.
        if (!TextUtils.isEmpty(mUrl)) {
            webView.stopLoading();
            WebViewUtils.clearWebView(webView);
            dismissNetErrorView();
            webView.setVisibility(View.VISIBLE);
            webView.reload();
            showLoadingView();
            // Re-armed so that the next page start begins a new 30-second window.
            pendingFirstLoad = true;
        }
    }

    public void setTrustFileProtocol(boolean trust) {
        urlHelper.setTrustFileProtocol(trust);
    }

    protected boolean shouldOverrideUrl(BaseWebView view, String url) {
        // Every navigation check re-arms the timeout, so each link or redirect can start a new
        // window at its next page start.
        pendingFirstLoad = true;
        if (DEBUG) {
            LogUtils.d("BrowserView", "  BrowserView#shouldOverrideUrlLoading() url= " + url);
        }
        boolean result = false;

        boolean isTrustedUrl = urlHelper.isTrustedUrl(url);
        if (isTrustedUrl) {
            // The parameters are added before the caller's client sees the URL, so that client
            // receives the extended form.
            url = urlHelper.appendCommonParams(url);
        }

        if (webViewClient != null) {
            result = webViewClient.shouldOverrideUrlLoading(view, url);
        }

        // 若URL需要通过WebView.loadUrl()加载，则由BrowserView自行处理.
        if (result == false && isTrustedUrl) {
            // For example, for a trusted URL that the caller's client declines, the extended URL
            // is loaded here and true stops the WebView from loading the bare URL. An untrusted
            // URL that is declined returns false, and the WebView loads it as it is.
            WebViewUtils.loadUrl(view, url);
            result = true;
        }

        return result;
    }

    protected void notifyPageStarted(BaseWebView view, String url, Bitmap favicon) {
        if (DEBUG) {
            LogUtils.d("BrowserView", "  BrowserView#onPageStarted() url= " + url);
        }

        // 实际发起首次请求后，才投递延迟消息。
        if (pendingFirstLoad) {
            // Only one delayed message is queued per armed load. Clearing the flag keeps later
            // page starts, such as redirects, from queuing more until something re-arms it.
            mHandler.sendEmptyMessageDelayed(PENDING_FIRST_LOAD_TIMEOUT, PENDING_FIRST_LOAD_TIME);
            pendingFirstLoad = false;
        }

        if (webViewClient != null) {
            webViewClient.onPageStarted(view, url, favicon);
        }
    }

    protected void notifyPageFinished(BaseWebView view, String url) {
        if (DEBUG) {
            LogUtils.d("BrowserView", "  BrowserView#onPageFinished() url= " + url);
        }

        // Any page finish cancels the pending timeout, even one for a different URL from the one
        // that armed it.
        mHandler.removeMessages(PENDING_FIRST_LOAD_TIMEOUT);

        // 非可信任域名，或添加了ExtraTrusted参数的URL，加载完成时立即隐藏loadingView.
        if (!urlHelper.isTrustedUrl(url) || urlHelper.isExtraTrustedUrl(url)) {
            // For a trusted URL without the extra flag, the loading overlay stays up after finish.
            // Because the timeout was just removed, only a later dismissLoadingView call hides it.
            dismissLoadingView();
        }

        if (webViewClient != null) {
            webViewClient.onPageFinished(view, url);
        }
    }

    protected void notifyReceivedError(BaseWebView view, int errorCode, String description, String failingUrl) {
        if (DEBUG) {
            LogUtils.e("BrowserView", "  BrowserView#onReceivedError() url= " + failingUrl);
        }

        // The timeout is cancelled and the error overlay is shown, but the loading overlay is not
        // dismissed here.
        mHandler.removeMessages(PENDING_FIRST_LOAD_TIMEOUT);
        showNetErrorView(getContext().getString(R.string.web_error_text));

        if (webViewClient != null) {
        }
    }

    protected void notifyProgressChanged(BaseWebView view, int newProgress) {
        if (webChromeClient != null) {
            webChromeClient.onProgressChanged(view, newProgress);
        }
    }

    protected void notifyReceivedTitle(BaseWebView view, String title) {
        if (webChromeClient != null) {
            webChromeClient.onReceivedTitle(view, title);
        }
    }

    protected void hideKeyboardOnTouch(MotionEvent event, View view) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Acts only on the first touch of a gesture, so the keyboard is not hidden again
            // during moves.
            BrowserUtils.hideSoftInput(view.getContext(), view);
        }
    }

    public String getTitle() {
        return webView.getTitle();
    }

    public void resume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void pause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void destroy() {
        // Passing null removes every pending message and runnable, so no timeout or overlay change
        // runs after teardown.
        mHandler.removeCallbacksAndMessages(null);
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            WebViewUtils.clearWebView(webView);
            webView.removeAllViews();
            // Any Throwable from destroy is caught and ignored, so teardown does not throw.
            try {
                webView.destroy();
            } catch (Throwable t) {
            }
        }
    }

    public void setNightMode(boolean night) {
        if (mNetworkErrorView != null) {
            mNetworkErrorView.setNight(night);
        }
        if (webView != null)
            webView.setBackgroundColor(night ? ContextCompat.getColor(getContext(), R.color.color_window_night) : ContextCompat.getColor(getContext(), R.color.color_window));
    }

    public void showLoadingView() {
        // Posted rather than run directly, so it takes effect after any overlay runnables already
        // queued.
        postShowLoadingView("", true);
    }

    public void postShowLoadingView(final String text, final boolean ishowProgressBar) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mLoadingView != null) {
                    // Margins are applied again on each show, so margins set before the view
                    // existed, or changed since, take effect; null margins are skipped.
                    applyMargins(mLoadingView, loadingViewMargins);
                    mLoadingView.show();
                }
            }
        });
    }

    public void dismissLoadingView() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mLoadingView != null) {
                    mLoadingView.dismiss();
                }
            }

        });
    }

    public void showNetErrorView() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNetworkErrorView != null) {
                    applyMargins(mNetworkErrorView, netErrorViewMargins);
                    mNetworkErrorView.show();
                }

            }
        });

    }

    public void showNetErrorView(final String text) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNetworkErrorView != null) {
                    // An empty text keeps the error text already shown. Unlike the no-argument
                    // form, this one does not apply netErrorViewMargins.
                    if (!TextUtils.isEmpty(text))
                        mNetworkErrorView.setErrorText(text);
                    mNetworkErrorView.show();
                }
            }
        });
    }

    public void dismissNetErrorView() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mNetworkErrorView != null) {
                    mNetworkErrorView.dismiss();
                }
            }

        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The superclass gets the key first. Back then walks the WebView history and returns false
        // on the first page, so the event can reach the caller.
        if (super.onKeyUp(keyCode, event)) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return goBack();
        }

        return false;
    }

    public BaseWebView getWebView() {
        return webView;
    }

    public boolean goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return false;
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void clearHistory() {
        if (webView != null) {
            webView.clearHistory();
        }
    }

    public void loadUrl(String url) {
        loadUrlWithLoading(url, true);
    }

    public void loadJavascript(String javascriptUrl) {
        if (!TextUtils.isEmpty(javascriptUrl)) {
            WebViewUtils.loadUrl(webView, javascriptUrl);
        }
    }

    public void loadJavascript(String callbackName, String callbackValue) {
        // BrowserUtils turns the callback name and value into a script URL; an empty result is
        // skipped by the overload above.
        loadJavascript(BrowserUtils.buildJsCallback(callbackName, callbackValue));
    }

    public void loadUrlWithLoading(String url, boolean showLoading) {
        if (webView != null && !TextUtils.isEmpty(url)) {
            // A visible error overlay is cleared together with the WebView content before the new
            // load, so the old failed page is not shown.
            if (mNetworkErrorView.isShown()) {
                WebViewUtils.clearWebView(webView);
                dismissNetErrorView();
            }

            webView.stopLoading();
            // mUrl keeps the possibly extended URL, which is the value reloadCurrentUrl checks.
            mUrl = urlHelper.appendParamsIfTrusted(url);
            WebViewUtils.loadUrl(webView, mUrl);
            // pendingFirstLoad is not changed here. The timeout arms only if the flag is still
            // true from construction, a reload or an earlier navigation check.
            if (showLoading) {
                showLoadingView();
            }
        }
        if (DEBUG) {
            // This runs even when the URL was empty and nothing was loaded.
            LogUtils.i("BrowserView", "  BrowserView#loadUrl() showLoading = " + showLoading + ", url= " + url);
        }
    }

    public void reload() {
        if (webView != null) {
            webView.stopLoading();
            webView.reload();
        }
    }

    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        boolean isJSObject = object instanceof BaseJavascriptObject;
        // The activity and this view are wired in only when the object is a BaseJavascriptObject
        // and the context is an Activity. In every case the object is then registered under the
        // given name.
        if (isJSObject && getContext() instanceof Activity) {
            ((BaseJavascriptObject) object).setActivity((BaseActivity) getContext());
            ((BaseJavascriptObject) object).setBrowserView(this);
        } else if (DEBUG) {
            LogUtils.e("BrowserView", "JS object is extend BaseJavascript = " + isJSObject);
            LogUtils.e("BrowserView", "getContext() is activity = " + (getContext() instanceof Activity));
        }
        webView.addJavascriptInterface(object, name);
    }

    public void removeJavascriptInterface(String name) {
        webView.removeJavascriptInterface(name);
    }

    public void setWebViewClient(WVWebViewClient WebViewClient) {
        this.webViewClient = WebViewClient;
    }

    public void setWebChromeClient(WVWebChromeClient client) {
        this.webChromeClient = client;
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        if (enabled) {
            webView.setVerticalScrollBarEnabled(true);
        } else {
            webView.setVerticalScrollBarEnabled(false);
        }
    }

    public void setOnLongClickEnable(boolean enabled) {
        this.longClickEnabled = enabled;
    }

    public boolean isNetErrorViewShown() {
        return mNetworkErrorView != null && mNetworkErrorView.isShown();
    }

    public void setLoadingViewMargins(int left, int top, int right, int bottom) {
        loadingViewMargins = new Rect(left, top, right, bottom);
        applyMargins(mLoadingView, loadingViewMargins);
    }

    public void setNetErrorViewMargins(int left, int top, int right, int bottom) {
        netErrorViewMargins = new Rect(left, top, right, bottom);
        applyMargins(mNetworkErrorView, netErrorViewMargins);
    }

    /**
     * Expects the overlay to carry FrameLayout.LayoutParams from the inflated layout, and returns
     * early when either the view or the margins are null.
     */
    private void applyMargins(View view, Rect margins) {
        if (view == null || margins == null) {
            return;
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        lp.leftMargin = margins.left;
        lp.topMargin = margins.top;
        lp.rightMargin = margins.right;
        lp.bottomMargin = margins.bottom;

        // The margins are changed in place, so a layout request is needed for them to take effect.
        requestLayout();
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        // Passes straight to the WebView; BaseBrowserPullView registers its own tracking listener
        // through this method.
        webView.setOnScrollChangedListener(listener);
    }

    public void setOnTouchEventDispatchListener(OnTouchEventDispatchListener listener) {
        webView.setOnTouchEventDispatchListener(listener);
    }

    /**
     * Routes each WebViewClient callback to the outer notify* methods so the timeout and overlay
     * logic runs before the caller's client.
     */
    private class BrowserWebViewClient extends WVWebViewClient {

        public BrowserWebViewClient(Context context) {
            super(context);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Passes the outer BaseWebView field rather than the WebView argument, because the
            // notify* methods take a BaseWebView.
            return shouldOverrideUrl(webView, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            notifyPageStarted(webView, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            notifyPageFinished(webView, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            notifyReceivedError(webView, errorCode, description, failingUrl);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
            // The superclass runs first; then only the new scale is kept.
            lastScale = newScale;
        }
    }

    /**
     * Lets the superclass handle progress and title first, then forwards them, and sends
     * file-chooser requests to the outer fileChooser when one is set.
     */
    private class BrowserChromeClient extends WVWebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            notifyProgressChanged(webView, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            notifyReceivedTitle(webView, title);
        }

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            // When a listener is set, its boolean is returned to the WebView as the answer to
            // whether it will use the callback.
            if (fileChooser != null) {
                return fileChooser.showFileChooser(filePathCallback, fileChooserParams);
            }
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }

        @JavascriptInterface
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            // With no listener set, uploadMsg is never invoked.
            delegateOpenFileChooser(uploadMsg, acceptType);
        }

        protected void delegateOpenFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            if (fileChooser != null) {
                fileChooser.openFileChooser(uploadMsg, acceptType);
            }
        }

    }

    /**
     * Two variants: one gives an array callback with chooser parameters, the other a single-Uri
     * callback with an accept type.
     */
    public interface FileChooserListener {
        boolean showFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams fileChooserParams);

        void openFileChooser(ValueCallback<Uri> callback, String acceptType);
    }

    public void setFileChooser(FileChooserListener fileChooser) {
        this.fileChooser = fileChooser;
    }

    public void setDebugable(boolean debugable) {
        webView.setDebugable(debugable);
    }

    public void scrollToTop() {
        webView.scrollTo(0, 0);
    }
}
