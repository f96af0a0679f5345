/*
 * Hosts a web page inside an action-bar page state and lets subclasses react to what the page
 * does. onCreateView inflates the layout, and initView wires the page-load, title and scroll
 * callbacks. It then registers a JavaScript bridge under the name "melnetro" and loads the initial
 * URL. Page titles, scroll offsets and bridge calls all pass through protected hooks that
 * subclasses override; bridge calls are first posted to the UI thread. Most public methods do
 * nothing until the view exists, and the view is paused, resumed and destroyed along with the
 * state.
 */
package com.bravadex.tmreader.common.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.taobao.windvane.webview.WVWebChromeClient;
import android.taobao.windvane.webview.WVWebViewClient;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.common.browser.js.BaseJavascriptObject;
import com.bravadex.tmreader.common.browser.webkit.BaseWebView;
import com.bravadex.tmreader.common.browser.webkit.OnScrollChangedListener;
import com.bravadex.tmreader.common.framework.page.AbstractActionBarState;
import com.melnetro.android.AppConfig;
import com.melnetro.android.main.R;

import org.json.JSONObject;

/**
 * 包含浏览器的页面
 */
public class BrowserState extends AbstractActionBarState {

	private static final String TAG = "BrowserState";
    private static final boolean DEBUG = AppConfig.DEBUG;

	private View mRootView;
	private BrowserView mBrowserView;
	private TBPullToRefreshBrowserView mTBPullToRefreshBrowserView;
    private FrameLayout mBottomViewContainer;
    private FrameLayout mTopViewContainer;
	/**
	 * When true, titles reported by the page fill the action bar, but only while its title is
	 * still empty, so a title given to the constructor is never replaced.
	 */
	private boolean mAutoSetTitleFromWeb = true;

	/**
	 * 初始显示的网址
	 */
	private String mInitUrl;
	/**
	 * 初始显示的标题
	 */
	private String mTitle;

	public BrowserState() {
		super();
	}

	/**
	 * The title and URL are only stored here; initView applies them once the view is created.
	 */
	public BrowserState(final String title, final String url) {
		super();
		mTitle = title;
	    mInitUrl = url;
	}

    /**
     * Only takes effect if called before onCreateView, because initView reads mInitUrl once and
     * nothing reloads it later.
     */
    public void setInitUrl(final String url){
        mInitUrl =url;
    }


	@Override
	protected View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		mRootView = LayoutInflater.from(getContext()).inflate(R.layout.activity_browser, null);
		// mRootView must be assigned before initView, which looks up every child view through it.
		initView();
		return mRootView;
	}

	private void initView() {
		if (!TextUtils.isEmpty(mTitle)) {
			setActionBarTitle(mTitle);
		}

        mBottomViewContainer = (FrameLayout) mRootView.findViewById(R.id.bottom_view_container);
        mTopViewContainer = (FrameLayout) mRootView.findViewById(R.id.top_view_container);

		//WebView
		mTBPullToRefreshBrowserView = (TBPullToRefreshBrowserView) mRootView.findViewById(R.id.browser_view);
		// The pull-to-refresh wrapper is kept only for layout; pulling is disabled and the wrapped
		// refreshable view is the actual browser.
		mTBPullToRefreshBrowserView.setPullRefreshEnabled(false);
		mBrowserView = (BrowserView)mTBPullToRefreshBrowserView.getRefreshableView();
		mBrowserView.setWebViewClient(new PageLoadClient(mBrowserView.getContext()));
		mBrowserView.setWebChromeClient(new TitleChromeClient());
        mBrowserView.setOnScrollChangedListener(mScrollChangedListener);

        // 添加 JavascriptInterface
		addJsAbility();
		loadUrl(mInitUrl);
	}

	public void setAutoSetTitleFromWeb(final boolean autoSetTitleFromWeb){
		mAutoSetTitleFromWeb = autoSetTitleFromWeb;
	}

	protected void addBottomView(final View view) {
	    addBottomView(view, true);
    }

    /**
     * 添加底部 View
     * @param view
     * @param showShadow 是否显示阴影
     */
    protected void addBottomView(final View view, final boolean showShadow) {
        // The view is detached from any earlier parent first, because a child that still has a
        // parent cannot be added to another ViewGroup. Width is always MATCH_PARENT. Height keeps
        // a fixed pixel value, such as 120 staying 120, while MATCH_PARENT or absent layout params
        // both become WRAP_CONTENT, so the bar cannot cover the whole page.
        final FrameLayout bottomContainer = mBottomViewContainer;
        if (view != null && bottomContainer != null) {
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            final ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                height = params.height;
            }
            height = height == ViewGroup.LayoutParams.MATCH_PARENT ? ViewGroup.LayoutParams.WRAP_CONTENT : height;
            bottomContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
        }
        // Runs even when the view or container is null, and needs mRootView, so it can only be
        // called after onCreateView.
        setBottomViewShadowVisible(showShadow);
    }

    protected void removeBottomView(final View view) {
        // Detaches the view from whatever parent it has, not only from the bottom container.
        if (view != null && view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
    }

    /**
     * 设置底部 View 的阴影显示
     */
    public void setBottomViewShadowVisible(final boolean visible) {
        mRootView.findViewById(R.id.bottom_shadow).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected FrameLayout getBottomViewContainer() {
        return mBottomViewContainer;
    }

    protected FrameLayout getTopViewContainer() {
        return mTopViewContainer;
    }

    protected void removeTopView(final View view) {
        if (view != null && view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
    }

    protected void addTopView(final View view) {
        // Uses the same height rule as addBottomView: a fixed height is kept and MATCH_PARENT
        // becomes WRAP_CONTENT. It has no shadow to toggle.
        final FrameLayout topContainer = mTopViewContainer;
        if (view != null && topContainer != null) {
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            final ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                height = params.height;
            }
            height = height == ViewGroup.LayoutParams.MATCH_PARENT ? ViewGroup.LayoutParams.WRAP_CONTENT : height;
            topContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
        }
    }

	public void loadUrl(final String url) {
        if (DEBUG) LogUtils.info(TAG, "  BrowserState,   loadUrl(), url= " + url);
		// Before onCreateView there is no browser view, so the URL is dropped rather than queued.
		if (mBrowserView!=null) {
			mBrowserView.loadUrl(url);
		}
	}

	protected BrowserView getBrowserView() {
		return mBrowserView;
	}

	private void updateTitle(final String title) {
		// Example: built with title "News", page titles are ignored. Built with no title, the
		// first page title "A" is shown. A later title "B" is then ignored, because the action bar
		// title is no longer empty.
		if (mAutoSetTitleFromWeb
				&& getBdActionBar() != null
				&&TextUtils.isEmpty(getBdActionBar().getTitle()))
			setActionBarTitle(title);

	}

    protected void onScrollChanged(final BaseWebView view, final int x, final int y, final int oldX, final int oldY) {
        if (DEBUG) {
            LogUtils.debug(TAG, "  " + TAG + ",   onScrollChanged(),  x = " + x + ", y = " + y + ", oldx = " + oldX + ", oldy = " + oldY);
        }

        // The shadow fades in over the first action-bar height of scrolling. With an 84 px bar, y
        // = 42 gives alpha 0.5, and any y of 84 or more is capped at 1.0.
        float ratio = Math.min(y / getResources().getDimension(R.dimen.action_bar_height), 1.0f);
        setActionBarShadowAlpha(ratio);

        // The shadow is shown on every scroll event; only its alpha depends on the offset.
        showActionBarShadow(true);
    }

    /**
     * Called when page loading stop
     */
    protected void onPageFinished(final WebView webView, final String url) {
        if (DEBUG) LogUtils.debug(TAG, "  " + TAG + ",   onPageFinished(),  url = " + url);
    }

	/**
	 * Called on the UI thread via JavascriptObjectWrapper when the page reports a successful load;
	 * by default it only logs.
	 */
	protected void onPageLoadSuccess(final String jsonParams) {
        if (DEBUG) LogUtils.debug(TAG, "  " + TAG + ",   onPageLoadSuccess(),  jsonString = " + jsonParams);
    }

    /**
     * Called on the UI thread via JavascriptObjectWrapper when the page asks for the error page;
     * by default it only logs.
     */
    protected void onShowErrorPage(final String params) {
        if (DEBUG) LogUtils.debug(TAG, "  " + TAG + ",   onShowErrorPageFromJsCall(),  jsonString = " + params);
    }

	/**
	 * @return 该 {@link JSONObject} 是否在本函数中处理；<br>
	 *         true：在本函数内处理完业务; <br>
	 *         false：执行默认处理操作
	 */
    protected boolean onHandleNeedLogin(final JSONObject params) {
        // The default returns false, so the wrapper reports the request as not handled here.
        if (DEBUG) LogUtils.debug(TAG, "  " + TAG + ",   onHandleNeedLogin(),  params = " + params);
		return false;
	}

    private class TitleChromeClient extends WVWebChromeClient {
		@Override
		public void onReceivedTitle(final WebView view, final String title) {
			super.onReceivedTitle(view, title);
			// Page titles go through updateTitle, so they only appear while the action bar title
			// is empty.
			updateTitle(title);
            if (DEBUG) LogUtils.debug(TAG, "  " + TAG + ",   onReceivedTitle()  title = " + title);
        }

    }

	private class PageLoadClient extends WVWebViewClient {

        public PageLoadClient(final Context context) {
            super(context);
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (DEBUG) LogUtils.debug(TAG, "  " + TAG + ",   onPageStarted() = " + url);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            // The title is read again when loading finishes, which also covers pages whose title
            // did not arrive through onReceivedTitle.
            if (mBrowserView != null) {
				updateTitle(mBrowserView.getTitle());
			}

            if (DEBUG) {
                LogUtils.debug(TAG, "  " + TAG + ",   onPageFinished()  url = " + url);
                LogUtils.debug(TAG, "  " + TAG + ",   update title = " + mBrowserView.getTitle());
            }

            // The outer hook runs last, after the base client and the title update.
            BrowserState.this.onPageFinished(view, url);
        }
    }

	/**
	 * Static, so it holds the state only through mBrowserState. Methods marked JavascriptInterface
	 * are called from a WebView background thread, which is why each hook is posted to the UI
	 * thread. The base result is returned at once, without waiting for the hook to run.
	 */
	public static class JavascriptObjectWrapper extends BaseJavascriptObject {

		private final BrowserState mBrowserState;

        public JavascriptObjectWrapper(final BrowserState browserState) {
            mBrowserState = browserState;
        }

		@Override
		@JavascriptInterface
        public String onPageLoadSuccess(final String jsonString) {
			CommonUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
                    if (mBrowserState != null) {
                        mBrowserState.onPageLoadSuccess(jsonString);
                    }
				}
			});
            return super.onPageLoadSuccess(jsonString);
		}

		@Override
		@JavascriptInterface
        public String showErrorPage(final String jsonString) {
			CommonUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
                    if (mBrowserState != null) {
                        mBrowserState.onShowErrorPage(jsonString);
                    }
				}
			});
            return super.showErrorPage(jsonString);
		}

		@Override
		@JavascriptInterface
		protected boolean handleNeedLogin(final JSONObject params) {
			// The base handling always runs first. Its result is used only when no state is
			// attached; otherwise the state's onHandleNeedLogin decides.
			final boolean handled = super.handleNeedLogin(params);
            return mBrowserState != null ? mBrowserState.onHandleNeedLogin(params) : handled;
		}
	}

	/**
	 * 为 {@link BrowserView} 添加 JavascriptInterface，子类 Override
	 * {@link #createDefaultJsObject()} 用于提供业务相关的 JavascriptInterface
	 */
	private void addJsAbility() {
		// Subclasses replace the bridge object by overriding createDefaultJsObject; returning null
		// aborts view creation with an exception.
		final BaseJavascriptObject jso = createDefaultJsObject();

		if (jso == null) {
			throw new IllegalArgumentException(
					"createDefaultJsObject Can not be null !");
		}

		mBrowserView.addJavascriptInterface(jso, "melnetro");
		// Runs after the default bridge is registered, so subclasses can add further interfaces
		// beside "melnetro".
		onAddJsAbility(mBrowserView);
	}

	/**
	 * 组装 addJavascriptInterface 能力，子类 Override
	 *
	 * @param bv
	 *      BrowserView instance
	 */
	protected void onAddJsAbility(final BrowserView bv) {

	}

	/**
	 * 默认 JavascriptInterface，子类 Override
	 */
	protected BaseJavascriptObject createDefaultJsObject() {
		// Passing this links the bridge callbacks to this state's onPageLoadSuccess,
		// onShowErrorPage and onHandleNeedLogin hooks.
		return new JavascriptObjectWrapper(this);
	}



	@Override
	public void onPause() {
		super.onPause();
		if (mBrowserView != null) {
			mBrowserView.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mBrowserView != null) {
			mBrowserView.resume();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBrowserView != null) {
			// The bridge is unregistered before destroy, so no script can reach this state through
			// it afterwards.
			mBrowserView.removeJavascriptInterface("melnetro");
			mBrowserView.destroy();
		}
	}

	public String getUrl() {
		// Returns an empty string when no browser view exists yet; otherwise it returns whatever
		// the view reports.
		String url = "";
		if (mBrowserView != null) {
			url = mBrowserView.getUrl();
	     }
		return url;
	}

	public boolean canGoBack() {
		return mBrowserView != null && mBrowserView.canGoBack();
	}

	public boolean goBack() {
		return mBrowserView != null && mBrowserView.goBack();
	}

	public void loadJavascript(final String javascript) {
        if (DEBUG) LogUtils.info(TAG, "  BrowserState,   loadJavascript(), javascript= " + javascript);

		if (mBrowserView != null) {
			mBrowserView.loadJavascript(javascript);
		}
	}

	public void loadJavascript(final String jsMethod, final String jsParams) {
        if (DEBUG) LogUtils.info(TAG, "  BrowserState,   loadJavascript(), jsMethod= " + jsMethod + ",params="+jsParams);

		if (mBrowserView != null) {
			mBrowserView.loadJavascript(jsMethod, jsParams);
		}
	}

	public void reload() {
		if (mBrowserView != null) {
			mBrowserView.reload();
		}
	}

	protected void scrollToTop() {
		if (mBrowserView != null) {
			mBrowserView.scrollToTop();
		}
	}

	public void setDebugable(final boolean debugable) {
		if (mBrowserView != null) {
			mBrowserView.setDebugable(debugable);
		}
	}


	public void setBrowserViewNightMode(final boolean night) {
		if (mBrowserView != null) {
			mBrowserView.setNightMode(night);
		}

		// Unlike the browser call above, this line is not guarded, so it requires the layout to be
		// created. The bottom shadow gets the dark or the light line color to match the mode.
		findViewById(R.id.bottom_shadow).setBackgroundColor(night ?
				ContextCompat.getColor(getContext(), R.color.item_line_dark) :
				ContextCompat.getColor(getContext(), R.color.item_line_white));
	}

	@Override
	public void onStateResult(final int requestCode, final int resultCode, final Intent data) {
		super.onStateResult(requestCode, resultCode, data);
		// Only a RESULT_OK with request code 1000 reloads the page; every other result is ignored
		// apart from the superclass handling.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1000:
				reload();
				break;
			}
		}
	}

    /**
     * Instance initializers run during construction, so this listener is already set when initView
     * registers it. It forwards every scroll to the overridable onScrollChanged.
     */
    private OnScrollChangedListener mScrollChangedListener = new OnScrollChangedListener() {
        @Override
        public void onScrollChanged(BaseWebView webView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            BrowserState.this.onScrollChanged(webView, scrollX, scrollY, oldScrollX, oldScrollY);
        }
    };
}
