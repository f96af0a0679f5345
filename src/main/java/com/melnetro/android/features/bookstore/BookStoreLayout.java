/*
 * Book-store tab: a BrowserView loads the store page, and a floating search bar and a title shadow
 * sit above it. The page reaches this layout through a JavaScript object named "melnetro". Its
 * controlTitleBarAction either opens the bar into scroll-tracking mode or collapses it. Opening
 * installs a web-view scroll listener that feeds the scroll position to the bar and the shadow
 * alpha, and closing removes it. Both changes are posted to the UI thread, because
 * JavascriptInterface methods are called on a background thread.
 */
package com.melnetro.android.features.bookstore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bravadex.android.utils.Logger;
import com.bravadex.android.utils.ThreadUtils;
import com.melnetro.android.AppConfig;
import com.melnetro.android.app.ActionBarConfig;
import com.melnetro.android.app.config.AppUrls;
import com.melnetro.android.core.browser.BrowserView;
import com.melnetro.android.core.browser.js.JsResult;
import com.melnetro.android.core.browser.js.JsonParams;
import com.melnetro.android.core.browser.js.WebBaseJavascriptObject;
import com.melnetro.android.core.browser.webkit.BaseWebView;
import com.melnetro.android.core.browser.webkit.ScrollChangedListener;
import com.melnetro.android.core.log.statistics.tracker.StatisticsLogger;
import com.melnetro.android.features.search.BookSearchActivity;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.OnSingleClickListener;

import org.json.JSONObject;

/**
 * "书城"标签主界面。
 */
public class BookStoreLayout extends RelativeLayout {

    private BrowserView mBrowserView;
    private BookStoreTopView topView;
    private View titleShadow;

    public BookStoreLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_store_layout, this);

        mBrowserView = (BrowserView) findViewById(R.id.home_store_webview);
        // 加载页和网络错误页的顶部留出状态栏和ActionBar的高度
        int topOffset = (int) (ThreadUtils.getStatusBarHeight(getContext()) + getResources().getDimension(R.dimen.action_bar_height));
        mBrowserView.setLoadingMargins(0, topOffset, 0, 0);
        mBrowserView.setNetErrorMargins(0, topOffset, 0, 0);

        topView = (BookStoreTopView) findViewById(R.id.home_store_topview);
        titleShadow = findViewById(R.id.title_shadow_gradient);
        int statusBarOffset = ActionBarConfig.getStatusBarOffset();
        // The top padding equals the status bar offset, so the bar's content sits below the status
        // bar.
        topView.setPadding(0, statusBarOffset, 0, 0);
        topView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                startSearch();
                // A tap anywhere on the bar opens search with source "store" and logs a
                // "click_search" event.
                StatisticsLogger.onEvent("HomeBookStoreState", "click_search");
            }
        });

        // Registered under the name "melnetro" before loadUrl, so the page can reach it on its
        // first load.
        mBrowserView.addJavascriptInterface(new HomeStoreJavascript(), "melnetro");
        mBrowserView.loadUrl(AppUrls.getBookStoreUrl());
        // The cast requires the shadow's parent to hand out FrameLayout.LayoutParams. The shadow
        // is placed below the status bar offset plus the search box height.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) titleShadow.getLayoutParams();
        params.topMargin = (int) (statusBarOffset + getResources().getDimension(R.dimen.search_box_height));
        // The shadow starts fully transparent and only gains alpha from the scroll listener that
        // openTopView installs.
        titleShadow.setAlpha(0);
    }

    /**
     * offsetHeight arrives from the page in dp; BookStoreTopView converts it to pixels.
     */
    private void openTopView(final int offsetHeight) {
        if (AppConfig.DEBUG) {
            Logger.i("BookStoreLayout", "BookStoreLayout.openTopViewAction: offsetHeight=" + offsetHeight);
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                topView.openWithOffset(offsetHeight);
                // Each open replaces any earlier listener, so repeated opens never stack
                // listeners.
                mBrowserView.setOnScrollChangedListener(new ScrollChangedListener() {
                    @Override
                    public void onScrollChanged(BaseWebView view, int l, int t, int oldl, int oldt) {
                        topView.setScrollTopOffset(t);
                        float height = getResources().getDimension(R.dimen.action_bar_height);
                        // The same formula as the bookshelf list: with a 48px action bar, a scroll
                        // of 24 gives 0.5, and 48 or more gives 1.
                        float alpha = t / height;
                        alpha = Math.min(alpha, 1F);
                        titleShadow.setAlpha(alpha);
                    }
                });
            }
        });
    }

    private void closeTopView() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                topView.collapse();
                // Clearing the listener stops scroll updates; the bar's collapse has already
                // returned it to its solid style.
                mBrowserView.setOnScrollChangedListener(null);
            }
        });
    }

    private class HomeStoreJavascript extends WebBaseJavascriptObject {

        @Override
        @JavascriptInterface
        public String controlTitleBarAction(String paramsString) {
            if (AppConfig.DEBUG) {
                Logger.i("HomeStoreJavascript", "HomeStoreJavascript.controlTitleBarAction:" + paramsString);
            }
            boolean success = false;
            JsonParams params = new JsonParams(paramsString);
            String action = params.getString("action");
            // Only action "open" with integer mode 1 opens the bar; any other mode, or an unknown
            // action, returns a failure result.
            if ("open".equals(action) && 1 == params.getInt("mode")) {
                JSONObject config = params.getJSONObject("config");
                if (config != null) {
                    int offsetHeight = config.optInt("offsetHeight");
                    // A missing offsetHeight reads as 0 through optInt and is rejected, just like
                    // a negative one.
                    if (offsetHeight > 0) {
                        success = true;
                        openTopView(offsetHeight);
                    }
                }
            } else if ("close".equals(action)) {
                success = true;
                closeTopView();
            }
            // The result goes back to the page right away, while the bar change is still queued on
            // the UI thread.
            return new JsResult().build(success);
        }
    }

    /**
     * 开始搜索
     */
    private void startSearch() {
        BookSearchActivity.startSearch(getContext(), null, "store");
    }

    public void onDestroy() {
        if (mBrowserView != null) {
            mBrowserView.destroy();
        }
    }

    public void reloadStore() {
        if (mBrowserView != null) {
            mBrowserView.reload();
        }
    }
}
