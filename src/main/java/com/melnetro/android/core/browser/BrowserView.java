/*
 * Wraps a WebView in a frame with a loading view and a network error view, and drives both
 * overlays from page load events. The inner client classes forward WebView callbacks into this
 * view's own handler methods, which run a 30-second load timeout and rewrite URLs through the
 * UrlFilter. Those methods then pass page-start, page-finish and URL override events to an
 * optional client set through setWebViewClient, and progress and title events to one set through
 * setWebChromeClient. Overlay changes are posted to a Handler, so they run in queue order on its
 * thread. Hosts must call resume, pause and destroy from their own lifecycle.
 */
package com.melnetro.android.core.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.taobao.windvane.webview.h;
import android.taobao.windvane.webview.j;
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

import com.bravadex.android.utils.Logger;
import com.melnetro.android.AppConfig;
import com.melnetro.android.app.BaseActivity;
import com.melnetro.android.core.browser.utils.ViewUtils;
import com.melnetro.android.core.browser.js.UrlFilter;
import com.melnetro.android.core.browser.js.WebBaseJavascriptObject;
import com.melnetro.android.core.browser.webkit.BaseWebView;
import com.melnetro.android.core.browser.webkit.OnTouchEventDispatchListener;
import com.melnetro.android.core.browser.webkit.ScrollChangedListener;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.LoadingView;
import com.melnetro.android.ui.NetworkErrorView;

/**
 * Note:JS交互的接口一定需要用@JavascriptInterface标注，否则，js代码无法调用到。
 */
@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class BrowserView extends FrameLayout {
    private static final String TAG = "BrowserView";
    // Gates all of this class's debug logging.
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * 最大webview的超时时间
     */
    private static final int MAX_LOAD_TIME_OUT = 30000;

    /**
     * 加载webview超时消息
     */
    private static final int MSG_WEBVIEW_TIME_OUT = 100;

    // Found in the inflated layout by init; several public methods use it without a null check, so
    // init must have found it before they are called.
    private BaseWebView webView;

    /**
     * loading view边距信息
     */
    private Rect loadingMargins;
    /**
     * 网络异常view边距信息
     */
    private Rect netErrorMargins;

    /**
     * 是否需要启动加载超时Handler
     */
    private boolean pageLoadPending = true;
    /**
     * 是否允许长按
     */
    private boolean longClickEnabled = false;
    /**
     * loading view
     */
    private LoadingView mLoadingView;
    /**
     * 网络异常view
     */
    private NetworkErrorView mNetworkErrorView;
    /**
     * 当前页面的URL
     */
    private String mUrl;

    private View mRootView;

    /**
     * UI线程handler
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the load-timeout message is handled here. It is scheduled in onPageStarted2 and
            // removed when a page finishes or fails, or when the view is destroyed.
            switch (msg.what) {
                case MSG_WEBVIEW_TIME_OUT:
                    onLoadTimeout();
                    break;
            }
        }
    };

    /**
     * Url过滤器，详细信息，查看{@link UrlFilter}
     */
    private UrlFilter urlFilter = new UrlFilter();
    // Holds the WebView's latest scale factor as reported to onScaleChanged; -1 means no scale
    // change has been reported yet.
    private float zoomScale = -1F;
    // Optional host client; the page-start, page-finish and URL override callbacks reach it after
    // BrowserView's own handling, and it may claim URL loads in shouldOverrideUrl.
    private j webViewClient;
    // Optional host client that receives progress and title events after the inner chrome client
    // has handled them.
    private h chromeClient;

    public BrowserView(Context context) {
        super(context);
        init(context);
    }

    public BrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BrowserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    // The inflated layout must contain the web view id and both overlay ids; the error view's
    // retry button leads to retryLoad.
    private void init(Context context) {
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_browser, null);
        addView(mRootView);
        webView = (BaseWebView) mRootView.findViewById(R.id.common_webview);
        mLoadingView = (LoadingView) mRootView.findViewById(R.id.loadingview);
        mNetworkErrorView = (NetworkErrorView) mRootView.findViewById(R.id.net_errorview);
        mNetworkErrorView.setRetryClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLoad();
            }
        });
        // Must come after the lookups above, because it configures the webView field they set.
        initWebView();
    }

    protected void initWebView() {

        // Settings are applied here first and WebViewUtils applies more at the end of this method,
        // so its values win wherever the two set the same thing.
        WebSettings settings = webView.getSettings();
        //设置JavaScript的支持
        settings.setJavaScriptEnabled(true);
        // 不使用自带的缩放控件。
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        // 设置文字的大小
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        // 开启DOM storage API 功能
        settings.setDomStorageEnabled(true);

        webView.setVerticalScrollBarEnabled(false);
        webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onWebViewTouch(event, v);
                // Returning false leaves the event unconsumed, so the WebView still scrolls and
                // handles taps as usual.
                return false;
            }
        });

        // webview客户端，帮助WebView去处理一些事件;
        webView.setWebViewClient(new BrowserWebViewClient(webView.getContext()));
        webView.setWebChromeClient(new BrowserChromeClient());
        //设置是否允许长按
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so while long clicks are disabled the
                // WebView's own long-press handling does not run; when they are enabled, false
                // lets it proceed.
                return !longClickEnabled;
            }
        });
        WebViewUtils.configureSettings(settings, 0);
        WebViewUtils.setAcceptThirdPartyCookies(webView, true);
    }

    // Runs 30 seconds after an armed page start if no finish, error or destroy removed the
    // message. A visible loading view means the load never completed, so the error view replaces
    // it; both changes are posted and run in that order.
    protected void onLoadTimeout() {
        // loading的情况说明，网络加载并没有完成
        if (mLoadingView != null && mLoadingView.isShown()) {
            // 出现错误信息
            showNetErrorView(getContext().getString(R.string.web_error_text));
            // 把loading view隐藏
            dismissLoadingView();
        }
    }

    // Does nothing while mUrl is empty. reload() acts on the page the WebView currently holds, and
    // mUrl is only checked for emptiness. Setting pageLoadPending lets the next onPageStarted2
    // schedule a fresh timeout.
    protected void retryLoad() {
        if (!TextUtils.isEmpty(mUrl)) {
            webView.stopLoading();
            // clearView并不会清楚历史纪录
            webView.clearView();
            // 首先把网络错误界面移除
            dismissNetErrorView();
            // 重新设置可以访问
            webView.setVisibility(View.VISIBLE);
            // 手动调用reload
            webView.reload();
            // 显示正在加载Loading界面
            showLoadingView();
            // 设置pageLoadPending
            pageLoadPending = true;
        }
    }

    /**
     * 设置是否信任本地文件。
     *
     * @param trust 是否信任本地文件
     */
    public void setTrustFileProtocol(boolean trust) {
        urlFilter.setTrustFileProtocol(trust);
    }

    /**
     * 处理URL跳转，内置协议的URL会先被改写后再由本地加载。
     */
    protected boolean shouldOverrideUrl(BaseWebView webView, String url) {
        //重置BrowserClient中的pageLoadPending变量
        pageLoadPending = true;
        if (DEBUG) {
            Logger.d(TAG, "  BrowserView#shouldOverrideUrlLoading() url= " + url);
        }

        // There are three outcomes. A URL the filter does not intercept is offered unchanged to
        // the host client, and false lets the WebView load it itself. An intercepted URL is
        // rewritten first and offered to the host client. If that client declines, BrowserView
        // loads the rewritten URL and returns true so the WebView does not also load the original.
        boolean overrideResult = false;
        boolean manualHandle = urlFilter.shouldIntercept(url);
        if (manualHandle) {
            // 如果是一个内置的协议进行解析。
            String interceptedUrl = urlFilter.interceptUrl(url);
            // 先把URL进行一次改写；
            url = interceptedUrl;
        }

        if (webViewClient != null) {
            // When the filter intercepts, the host client sees only the rewritten URL, never the
            // original.
            overrideResult = webViewClient.shouldOverrideUrlLoading(webView, url);
        }

        if (!overrideResult && manualHandle) {
            // 如果需要自己进行拦截，而且系统没有进行拦截，那么就需要我们自己来拦截。
            WebViewUtils.loadUrl(webView, url);
            overrideResult = true;
        }

        return overrideResult;
    }

    protected void onPageStarted2(BaseWebView webView, String url, Bitmap favicon) {
        if (DEBUG) {
            Logger.d(TAG, "  BrowserView#onPageStarted() url= " + url);
        }
        // 启动超时计时器,当页面开始去加载的时候
        if (pageLoadPending) {
            // The flag is cleared here and set again only by shouldOverrideUrl or retryLoad, so
            // repeated page starts without an override or retry between them do not queue extra
            // timeout messages. Because the flag starts out true, the very first page start arms
            // the timer.
            mHandler.sendEmptyMessageDelayed(MSG_WEBVIEW_TIME_OUT, MAX_LOAD_TIME_OUT);
            pageLoadPending = false;
        }

        if (webViewClient != null) {
            webViewClient.onPageStarted(webView, url, favicon);
        }
    }

    // The timeout is removed for every finished page, including intercepted ones, before the
    // loading decision is made.
    protected void onPageFinished2(BaseWebView webView, String url) {
        if (DEBUG) {
            Logger.d(TAG, "  BrowserView#onPageFinished() url= " + url);
        }
        // 加载完成了，一定要删除超时计时器
        mHandler.removeMessages(MSG_WEBVIEW_TIME_OUT);

        // 网络加载正常以后，就直接隐藏加载界面
        if (!urlFilter.shouldIntercept(url) || urlFilter.shouldDismissLoading(url)) {
            // Loading is dismissed for any URL the filter does not intercept. For an intercepted
            // URL it is dismissed only when shouldDismissLoading agrees; if it stays up, the timer
            // has already been removed, so onLoadTimeout will not turn it into the error view
            // later.
            dismissLoadingView();
        }
        if (webViewClient != null) {
            webViewClient.onPageFinished(webView, url);
        }
    }

    // Cancels the timeout first, so onLoadTimeout cannot post a second error display for the same
    // failure.
    protected void onReceivedError2(BaseWebView webView, int errorCode, String description, String failingUrl) {
        if (DEBUG) {
            Logger.e(TAG, "  BrowserView#onReceivedError() url= " + failingUrl);
        }
        //主页面载入失败，删除超时计时器
        mHandler.removeMessages(MSG_WEBVIEW_TIME_OUT);

        showNetErrorView(getContext().getString(R.string.web_error_text));

        if (webViewClient != null) {
        }
    }

    // Progress and title events are passed on only when the host has set a chrome client.
    protected void onProgressChanged2(BaseWebView webView, int newProgress) {
        if (chromeClient != null) {
            chromeClient.onProgressChanged(webView, newProgress);
        }
    }

    protected void onReceivedTitle2(BaseWebView webView, String newTitle) {
        if (chromeClient != null) {
            chromeClient.onReceivedTitle(webView, newTitle);
        }
    }

    /**
     * WebView的点击事件
     *
     * @param event 当前触发的event
     * @param v     当前触摸事件的view
     */
    protected void onWebViewTouch(MotionEvent event, View v) {
        // 只处理ACTION_DOWN事件
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ViewUtils.handleTouchDown(v.getContext(), v);
        }
    }

    public String getTitle() {
        return webView.getTitle();
    }

    /**
     * 在宿主Activity或者Fragment生命周期方法调用
     */
    public void resume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * 在宿主Activity或者Fragment生命周期方法调用
     */
    public void pause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * 在宿主Activity或者Fragment生命周期方法调用
     */
    public void destroy() {
        // Drops every queued timeout message and posted overlay runnable first, so none of them
        // runs against a destroyed WebView. The WebView is detached from its parent before it is
        // stopped and destroyed, and any Throwable from destroy is swallowed so it does not reach
        // the host.
        mHandler.removeCallbacksAndMessages(null);
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable ignore) {
            }
        }
    }

    // Both modes make the loading view show its background; the WebView background switches
    // between the night and day window colors.
    public void setNightMode(boolean isNightMode) {
        if (mLoadingView != null) {
            mLoadingView.setNight(isNightMode);
            mLoadingView.setShowBg(true);
        }

        if (mNetworkErrorView != null) {
            mNetworkErrorView.setNight(isNightMode);
        }

        if (webView != null) {
            webView.setBackgroundColor(isNightMode ? getResources().getColor(R.color.color_window_night)
                    : getResources().getColor(R.color.color_window));
        }
    }

    // Shows the loading view with empty text and its background on.
    public void showLoadingView() {
        showLoadingWithText("", true);
    }

    // The change is posted, so it runs on the Handler's thread after any overlay change queued
    // before it. Stored loading margins are reapplied each time before the view is shown.
    public void showLoadingWithText(final String text, final boolean needBg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLoadingView != null) {
                    applyMargins(mLoadingView, loadingMargins);
                    mLoadingView.setText(text);
                    mLoadingView.setShowBg(needBg);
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

    // Reapplies the stored error margins before showing and keeps the current error text.
    public void showNetErrorView() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNetworkErrorView != null) {
                    applyMargins(mNetworkErrorView, netErrorMargins);
                    mNetworkErrorView.show();
                }
            }
        });
    }

    public void showNetErrorView(final String errorText) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNetworkErrorView != null) {
                    // Empty or null text keeps whatever error text the view already has.
                    if (!TextUtils.isEmpty(errorText)) {
                        mNetworkErrorView.setErrorText(errorText);
                    }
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
        // super sees the key first. A back key that super does not consume steps back in WebView
        // history, and the result is false when there is no history, so the host can handle back
        // itself.
        return super.onKeyUp(keyCode, event) || (keyCode == KeyEvent.KEYCODE_BACK && goBack());
    }

    private BaseWebView getWebView() {
        return webView;
    }

    /**
     * WebView里面的回退手势相关方法
     *
     * @return 本地是否处理完毕了
     */
    public boolean goBack() {
        // True only when there was history to step back through.
        boolean isWebviewCanBack = false;
        if (webView.canGoBack()) {
            webView.goBack();
            isWebviewCanBack = true;
        }
        return isWebviewCanBack;
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    /**
     * 设置需要加载的url。警告：此方法并没有真正的去加载这个url,只是进行了一个设置,建议在一些初试化操作之后，再去进行loadUrl操作。
     *
     * @param url 需要加载的url
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * 加载网络，并显示加载界面，失败的话显示加载失败界面。
     *
     * @param url 需要加载的URL
     */
    public void loadUrl(String url) {
        // 是直接调用就需要显示一个LoadingView
        loadUrlInternal(url, true);
    }

    public void loadJavascript(String code) {
        // Empty or null code is ignored.
        if (!TextUtils.isEmpty(code)) {
            WebViewUtils.loadUrl(webView, code);
        }
    }

    public void loadJavascript(String functionName, String jsonData) {
        // Builds the call string from the function name and JSON with ViewUtils.buildJsCall, then
        // runs it through the method above.
        loadJavascript(ViewUtils.buildJsCall(functionName, jsonData));
    }

    // Does nothing for a null WebView or an empty URL, though the debug log still runs. mUrl
    // stores the filtered form, not the argument. The error view check happens at once, while its
    // dismissal is only posted and so runs after the new load has been started.
    public void loadUrlInternal(String url, boolean needLoadingView) {
        if (webView != null) {
            if (!TextUtils.isEmpty(url)) {
                //清空webview的异常显示
                if (mNetworkErrorView.isShown()) {
                    webView.clearView();
                    dismissNetErrorView();
                }
                webView.stopLoading();
                // 设置路径
                mUrl = urlFilter.filterUrl(url);
                // 加载Url
                WebViewUtils.loadUrl(webView, mUrl);
                // 显示loading界面
                if (needLoadingView) {
                    showLoadingView();
                }
            }
        }
        if (DEBUG) {
            Logger.i(TAG, "  BrowserView#loadUrl() showLoading = " + needLoadingView + ", url= " + url);
        }
    }

    // Unlike retryLoad, this neither shows the loading view nor re-arms the timeout flag.
    public void reload() {
        if (webView != null) {
            webView.stopLoading();
            webView.reload();
        }
    }

    // The object is bound to this view and to the host Activity only when it is a
    // WebBaseJavascriptObject and the context is an Activity, and the cast requires that Activity
    // to be a BaseActivity. The interface is registered with the WebView either way.
    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        //noinspection ConstantConditions
        if (object instanceof WebBaseJavascriptObject && getContext() instanceof Activity) {
            ((WebBaseJavascriptObject) object).setActivity((BaseActivity) getContext());
            ((WebBaseJavascriptObject) object).setBrowserView(this);
        } else {
            if (DEBUG) {
                Logger.e(TAG, "JS object is extend BaseJavascript = " + (object instanceof WebBaseJavascriptObject));
                Logger.e(TAG, "getContext() is activity = " + (getContext() instanceof Activity));
            }
        }

        webView.addJavascriptInterface(object, name);
    }

    public void removeJavascriptInterface(String interfaceName) {
        // noinspection deprecation
        webView.removeJavascriptInterface(interfaceName);
    }

    public void setWebViewClient(j webViewClient) {
        this.webViewClient = webViewClient;
    }

    public void setWebChromeClient(h webChromeClient) {
        this.chromeClient = webChromeClient;
    }

    // Overrides the frame's own scroll bar setting so the flag goes to the inner WebView instead.
    @Override
    public void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled) {
        if (verticalScrollBarEnabled) {
            webView.setVerticalScrollBarEnabled(true);
        } else {
            webView.setVerticalScrollBarEnabled(false);
        }
    }

    public void setOnLongClickEnable(boolean enable) {
        longClickEnabled = enable;
    }

    public boolean isNetErrorViewShown() {
        return mNetworkErrorView != null && mNetworkErrorView.isShown();
    }

    // The margins are stored so that later show calls reapply them, and they are also applied now.
    public void setLoadingMargins(int left, int top, int right, int bottom) {
        loadingMargins = new Rect(left, top, right, bottom);
        applyMargins(mLoadingView, loadingMargins);
    }

    public void setNetErrorMargins(int left, int top, int right, int bottom) {
        netErrorMargins = new Rect(left, top, right, bottom);
        applyMargins(mNetworkErrorView, netErrorMargins);
    }

    // Does nothing when the view or the margins are null. Casting to FrameLayout.LayoutParams
    // requires the view to sit directly in a FrameLayout. Layout is requested on this BrowserView
    // so the new margins take effect.
    private void applyMargins(View view, Rect margins) {
        if (view != null && margins != null) {
            FrameLayout.LayoutParams lp = (LayoutParams) view.getLayoutParams();
            lp.leftMargin = margins.left;
            lp.topMargin = margins.top;
            lp.rightMargin = margins.right;
            lp.bottomMargin = margins.bottom;
            requestLayout();
        }
    }

    public void setOnScrollChangedListener(ScrollChangedListener listener) {
        webView.setOnScrollChangedListener(listener);
    }

    public void setOnTouchEventDispatchListener(OnTouchEventDispatchListener l) {
        webView.setOnTouchEventDispatchListener(l);
    }

    public void setDebugable(boolean debugable) {
        webView.setDebugable(debugable);
    }

    public void scrollToTop() {
        webView.scrollTo(0, 0);
    }

    // Host-supplied handler for file inputs in the page. While it is null, onShowFileChooser falls
    // back to the inherited behaviour and openFileChooser does nothing.
    private FileChooser fileChooser;

    public void setFileChooser(FileChooser fileChooser) {
        this.fileChooser = fileChooser;
    }

    // Each override passes BrowserView's own webView field to the handler methods, not the view
    // argument it received.
    private class BrowserWebViewClient extends j {

        public BrowserWebViewClient(Context context) {
            super(context);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return BrowserView.this.shouldOverrideUrl(webView, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            BrowserView.this.onPageStarted2(webView, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            BrowserView.this.onPageFinished2(webView, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            //主页面载入失败
            BrowserView.this.onReceivedError2(webView, errorCode, description, failingUrl);
        }

        @Override
        public void onScaleChanged(WebView view, float oldFactory, float newFactor) {
            super.onScaleChanged(view, oldFactory, newFactor);
            // Kept in zoomScale after the inherited handling has run.
            zoomScale = newFactor;
        }
    }

    // Progress and title go through the inherited handling first, then to BrowserView.
    private class BrowserChromeClient extends h {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            BrowserView.this.onProgressChanged2(webView, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            BrowserView.this.onReceivedTitle2(webView, title);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // When a FileChooser is set, its return value is what the WebView gets, and the
            // inherited handling is skipped.
            return fileChooser != null ? fileChooser.onShowFileChooser2(filePathCallback, fileChooserParams) :
                    super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }

        @JavascriptInterface
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            forwardOpenFileChooser(uploadMsg, acceptType);
        }

        /**
         * Passes the single-file callback and the accept type to the FileChooser unchanged.
         */
        protected void forwardOpenFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            if (fileChooser != null) {
                fileChooser.openFileChooser(uploadMsg, acceptType);
            }
        }
    }

    // Implemented by the host to show a file picker. onShowFileChooser2 gets the multi-file
    // callback and decides the result of onShowFileChooser, while openFileChooser gets the
    // single-file callback.
    public interface FileChooser {
        void openFileChooser(ValueCallback<Uri> callback, String acceptType);

        boolean onShowFileChooser2(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams
                fileChooserParams);
    }

}
