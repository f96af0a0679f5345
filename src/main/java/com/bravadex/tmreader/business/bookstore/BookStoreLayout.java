/*
 * Builds the book store screen: a web view that loads the store URL, a search bar that opens book
 * search when tapped, and a title shadow below that bar. The page drives the bar through
 * controlTitleBarAction. An "open" request passes its offsetHeight to the bar and attaches a
 * scroll listener that feeds each scroll position to the bar and to the shadow. A "close" request
 * resets the bar and detaches the listener. Both switches are posted to the UI thread because
 * JavaScript interface calls arrive on a separate bridge thread.
 */
package com.bravadex.tmreader.business.bookstore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.business.search.BookSearchActivity;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.browser.BrowserView;
import com.bravadex.tmreader.common.browser.js.BaseJavascriptObject;
import com.bravadex.tmreader.common.browser.js.JsParams;
import com.bravadex.tmreader.common.browser.js.JsResultBuilder;
import com.bravadex.tmreader.common.browser.webkit.BaseWebView;
import com.bravadex.tmreader.common.browser.webkit.OnScrollChangedListener;
import com.bravadex.tmreader.common.framework.page.PageUtils;
import com.bravadex.tmreader.common.log.statistics.api.UTRecordApi;
import com.bravadex.tmreader.ui.SafeClickListener;
import com.melnetro.android.AppConfig;
import com.melnetro.android.main.R;

import org.json.JSONObject;

/**
 * Hosts the book store web page under a custom top bar; the page switches that bar on or off
 * through the "melnetro" JavaScript object.
 */
public class BookStoreLayout extends RelativeLayout {

    private BrowserView mBrowserView;
    private BookStoreTopView topView;
    private View titleShadowView;

    public BookStoreLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_store_layout, this);
        mBrowserView = (BrowserView) contentView.findViewById(R.id.home_store_webview);
        // Loading and network-error views are pushed down by the status bar height plus the action
        // bar height, so they start that far below the top of the web view.
        int topMargin = (int) (CommonUtils.getStatusBarHeight(getContext()) +
                getResources().getDimension(R.dimen.action_bar_height));
        mBrowserView.setLoadingViewMargins(0, topMargin, 0, 0);
        mBrowserView.setNetErrorViewMargins(0, topMargin, 0, 0);

        topView = (BookStoreTopView) findViewById(R.id.home_store_topview);
        titleShadowView = findViewById(R.id.title_shadow_gradient);

        // The same status-bar offset pads the search bar and places the shadow, so the shadow's
        // top margin equals that offset plus the search box height.
        final int statusBarOffset = PageUtils.getStatusBarOffset();
        topView.setPadding(0, statusBarOffset, 0, 0);
        topView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onValidClick(View v) {
                startSearch();
                UTRecordApi.recordEvent("HomeBookStoreState", "click_search");
            }
        });

        // Registered before loadUrl so that the first page loaded already sees the object as
        // "melnetro"; WebView injects interface objects when a page loads.
        mBrowserView.addJavascriptInterface(new HomeStoreJavascript(), "melnetro");
        mBrowserView.loadUrl(APIConstants.getBookStoreUrl());

        // The cast requires the shadow's parent in view_store_layout to be a FrameLayout; any
        // other parent throws ClassCastException here.
        FrameLayout.LayoutParams shadowLp = (FrameLayout.LayoutParams) titleShadowView.getLayoutParams();
        shadowLp.topMargin = (int) (statusBarOffset + getResources().getDimension(R.dimen.search_box_height));
        // The shadow starts fully transparent; only the scroll listener installed by openTopView
        // raises its alpha.
        titleShadowView.setAlpha(0f);
    }

    /**
     * 打开自定义 title bar
     * @param offsetHeight 网页滚动指定的距离
     */
    private void openTopView(final int offsetHeight) {
        if (AppConfig.DEBUG) {
            LogUtils.i("BookStoreLayout",
                    "BookStoreLayout.openTopViewAction: offsetHeight=" + offsetHeight);
        }
        // Called from the JavaScript bridge thread, so all view changes are posted to the UI
        // thread.
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // openAction runs before the listener is attached because it sets the fade range
                // and the open flag that setScrollTopOffset checks.
                topView.openAction(offsetHeight);
                mBrowserView.setOnScrollChangedListener(new OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged(BaseWebView webView, int dx, int dy, int lastDx, int lastDy) {
                        topView.setScrollTopOffset(dy);

                        float startAlphaOffsetY = getResources().getDimension(R.dimen.action_bar_height);
                        // Shadow alpha grows linearly over one action bar height and is capped at
                        // 1. With a 144 px action bar, dy 72 gives 0.5 and dy 200 gives 1.
                        titleShadowView.setAlpha(Math.min(dy / startAlphaOffsetY, 1.0f));
                    }
                });
            }
        });
    }

    /**
     * 关闭自定义的 title bar, 传统书城效果
     */
    private void closeTopView() {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                topView.resetState();
                // Dropping the listener stops scroll updates, so the bar keeps the state
                // resetState just applied.
                mBrowserView.setOnScrollChangedListener(null);
            }
        });
    }

    private void startSearch() {
        BookSearchActivity.start(getContext(), null, "store");
    }

    public void onDestroy() {
        if (mBrowserView != null) {
            mBrowserView.destroy();
        }
    }

    public void reloadPage() {
        if (mBrowserView != null) {
            mBrowserView.reload();
        }
    }

    /**
     * 给 h5 使用的JS，域名为 melnetro
     */
    private class HomeStoreJavascript extends BaseJavascriptObject {
        /**
         * Returns the built result to the page, true only for an accepted "open" or any "close".
         * For example, action=open with mode=1 and config {"offsetHeight":200} returns true and
         * opens the bar. Mode 2, a missing config, or an offsetHeight of 0 returns false and
         * changes nothing; optInt also gives 0 when the key is absent. An unknown action returns
         * false too.
         */
        @Override
        @JavascriptInterface
        public String controlTitleBarAction(String url) {
            if (AppConfig.DEBUG) {
                LogUtils.i("HomeStoreJavascript", "HomeStoreJavascript.controlTitleBarAction:" + url);
            }
            boolean result = false;
            JsParams params = new JsParams(url);
            String action = params.getString("action");
            if ("open".equals(action)) {
                int controlMode = params.getInt("mode");
                if (1 == controlMode) {
                    JSONObject config = params.getJSONObject("config");
                    if (config != null) {
                        int offsetHeight = config.optInt("offsetHeight");
                        if (offsetHeight > 0) {
                            result = true;
                            openTopView(offsetHeight);
                        }
                    }
                }
            } else if ("close".equals(action)) {
                result = true;
                closeTopView();
            }
            JsResultBuilder builder = new JsResultBuilder();
            return builder.buildResult(result);
        }
    }

}
