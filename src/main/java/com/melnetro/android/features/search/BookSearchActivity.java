/*
 * A search screen on top of a browser activity: a SearchLayout handles typing and suggestions, and
 * the selected results load as URLs in the browser view. The start keyword comes from an intent
 * extra and is written into the search box after an animation delay, both in onCreate and in
 * onResume. searchTriggered and stopped make sure the onResume write runs at most once and never
 * after onStop. Local suggestions open a book detail page or the reader. Back, clicks and searches
 * are sent to StatisticsLogger through BookSearchStatisticsHandler.
 */
package com.melnetro.android.features.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.ActivityHelper;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.browser.BrowserActivity;
import com.melnetro.android.core.log.statistics.event.StatisticsLogger;
import com.melnetro.android.features.bookdetail.BookDetailActivity;
import com.melnetro.android.main.R;
import com.melnetro.android.reader.api.ReaderNavigator;

import java.util.HashMap;

public class BookSearchActivity extends BrowserActivity implements SearchLayout.SearchActionHandler
        , SearchLayout.FrameVisibilityListener {

    private static final String EXTRA_KEYWORD = "extra.keyword";
    private static final String EXTRA_FROM = "extra.from";

    private SearchLayout searchLayout;
    private boolean searchTriggered;
    private boolean stopped;

    /**
     * Puts the keyword and origin into the intent, then starts the activity through ActivityHelper
     * with the pending transition applied.
     */
    public static void startSearch(Context context, String defaultKeyword, String from) {
        Intent intent = new Intent(context, BookSearchActivity.class);
        intent.putExtra(EXTRA_KEYWORD, defaultKeyword);
        intent.putExtra(EXTRA_FROM, from);
        ActivityHelper.startActivity(context, intent);
        ActivityHelper.applyPendingTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action bar mode is set before super.onCreate, which inflates getLayoutId's layout;
        // the findViewById calls below depend on that layout.
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        super.onCreate(savedInstanceState);
        searchLayout = (SearchLayout) findViewById(R.id.search_layout);
        searchLayout.setSearchBoxView((SearchBoxView) findViewById(R.id.search_box));
        searchLayout.setActionHandler(this);
        searchLayout.setStatisticsHandler(new BookSearchStatisticsHandler());
        searchLayout.setOnFrameVisibilityChangedListener(this);
        final String searchKeyword = getIntent().getStringExtra(EXTRA_KEYWORD);
        // The keyword is written after the slide animation's duration. This write does not set
        // searchTriggered, so onResume may write the keyword again.
        MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchLayout.setKeyword(searchKeyword, false);
            }
        }, getResources().getInteger(R.integer.slide_anim_duration));
    }

    @Override
    protected void onResume() {
        super.onResume();
        stopped = false;
        // searchTriggered keeps later resumes from writing the keyword over what the user has
        // typed.
        if (!searchTriggered) {
            final String searchKeyword = getIntent().getStringExtra(EXTRA_KEYWORD);
            MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The stopped check is repeated when the delayed task runs, because the
                    // activity may have been stopped during the delay.
                    if (!searchTriggered && !stopped) {
                        searchLayout.setKeyword(searchKeyword, false);
                        searchTriggered = true;
                    }
                }
            }, getResources().getInteger(R.integer.activity_anim_duration));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
        // Hides the soft keyboard when the screen goes into the background.
        searchLayout.toggleKeyboard(false);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key-up and always consumed. Any other key returns false without going
        // to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissSearch();
            StatisticsLogger.logEvent("BookSearchActivity", "cl_back");
            return true;
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_result;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        View browserView = getBrowserView();
        if (browserView != null) {
            // While the search frame is visible, the browser is made INVISIBLE, not GONE, so it
            // keeps its place in the layout.
            browserView.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onLocalSugSelected(LocalSearchSource.LocalSearchSuggestion data) {
        BookDetailActivity.start(this, data.book.getBookId(), data.book.getBookName(), String.valueOf(data.book.getSourceType()));
        HashMap<String, String> statParams = new HashMap<String, String>();
        statParams.put("bid", data.book.getBookId());
        StatisticsLogger.logEventWithParams("BookSearchActivity", "cl_local_info", statParams);
    }

    @Override
    public void onLocalSugButtonSelected(LocalSearchSource.LocalSearchSuggestion data) {
        ReaderNavigator.openBook(this, data.book);
        HashMap<String, String> statParams = new HashMap<String, String>();
        statParams.put("bid", data.book.getBookId());
        StatisticsLogger.logEventWithParams("BookSearchActivity", "cl_local_read", statParams);
        // The search screen closes after the reader opens, so back from the reader does not return
        // to the search screen.
        finish();
    }

    @Override
    public void onSearchAction(final SearchSource.SearchSuggestion data) {
        // Suggestions with no URL are ignored.
        if (data != null && data.url != null) {
            loadUrl(data.url.toString());
        }
    }

    @Override
    public void dismissSearch() {
        handleBackPressed();
    }

    @Override
    public boolean canDismiss() {
        // Dismissing is allowed only when the browser has a non-empty URL loaded, so there is a
        // result page to go back to.
        return !TextUtils.isEmpty(getUrl());
    }

    private static class BookSearchStatisticsHandler implements SearchLayout.SearchStatisticsHandler {

        @Override
        public void onSearchStat(String query) {
            HashMap<String, String> statParams = new HashMap<String, String>();
            // String.valueOf turns a null query into the text "null" rather than failing.
            statParams.put("query", String.valueOf(query));
            StatisticsLogger.logEventWithParams("BookSearchActivity", "do_search", statParams);
        }

        @Override
        public void onSugClick(int pos, String query, String source) {
            // Only the position is logged; query and source are not used.
            HashMap<String, String> statParams = new HashMap<String, String>();
            statParams.put("pos", String.valueOf(pos));
            StatisticsLogger.logEventWithParams("BookSearchActivity", "cl_his", statParams);
        }

        @Override
        public void onSugClickWithQuery(int pos, String query, String text) {
            HashMap<String, String> statParams = new HashMap<String, String>();
            statParams.put("pos", String.valueOf(pos));
            statParams.put("text", text);
            StatisticsLogger.logEventWithParams("BookSearchActivity", "cl_sug", statParams);
        }

        @Override
        public void onCancelStat(String query) {
            HashMap<String, String> statParams = new HashMap<String, String>();
            statParams.put("query", String.valueOf(query));
            StatisticsLogger.logEventWithParams("BookSearchActivity", "cl_cancel", statParams);
        }
    }
}
