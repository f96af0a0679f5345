/*
 * Runs book search on top of an inherited browser screen. start() launches it with a keyword and a
 * source tag. onCreate connects the SearchLayout to the search box, to this activity as action and
 * frame-visibility handler, and to a handler that records search statistics. The intent keyword is
 * typed into the box after the entry animations. Choosing a local book opens the reader or the
 * detail screen, while any other result is loaded as a URL in the browser. onStop hides the
 * keyboard and cancels pending search tasks.
 */
package com.bravadex.tmreader.business.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.bravadex.android.utils.b.WebViewUtils;
import com.bravadex.tmreader.app.ActionBarInterface;
import com.bravadex.tmreader.app.ActivityUtils;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.business.bookdetail.BookDetailActivity;
import com.bravadex.tmreader.common.browser.BrowserActivity;
import com.bravadex.tmreader.common.browser.BrowserView;
import com.bravadex.tmreader.common.browser.webkit.BaseWebView;
import com.bravadex.tmreader.common.log.statistics.StatisticsHelper;
import com.bravadex.tmreader.reader.api.ReadBookApi;
import com.melnetro.android.main.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 书籍搜索
 */
public class BookSearchActivity extends BrowserActivity
        implements SearchLayout.ActionHandler, SearchLayout.FrameVisibilityListener {

    private SearchLayout searchLayout;
    private boolean isStopped;
    private boolean hasAutoSearched;

    /**
     * The keyword goes into "extra.keyword" and the tag into "extra.from"; only the keyword is
     * read back in this class. The right-slide transition is requested after the start call.
     */
    public static void start(Context context, String keyword, String from) {
        Intent intent = new Intent(context, BookSearchActivity.class);
        intent.putExtra("extra.keyword", keyword);
        intent.putExtra("extra.from", from);
        ActivityUtils.startActivityFromContext(context, intent);
        ActivityUtils.transitionRight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        super.onCreate(savedInstanceState);

        // searchLayout stays null until these lines run, and onStop and both posted runnables use
        // it without a null check.
        searchLayout = (SearchLayout) findViewById(R.id.search_layout);
        searchLayout.setSearchBoxView((SearchBoxView) findViewById(R.id.search_box));
        searchLayout.setActionHandler(this);
        searchLayout.setStatisticsHandler(new SearchStatisticsHandler());
        searchLayout.setOnFrameVisibilityChangedListener(this);

        // Without the extra this is null and is passed on unchanged to setInputText.
        final String keyword = getIntent().getStringExtra("extra.keyword");

        //延迟到动画结束后插入搜索词
        MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs once, slide_anim_duration milliseconds after onCreate, with no check for a
                // stop or for the fill posted by onResume.
                searchLayout.setInputText(keyword, false);
            }
        }, getResources().getInteger(R.integer.slide_anim_duration));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset here and set in onStop, so a fill posted earlier can tell whether the activity
        // left the foreground before its delay ran out.
        isStopped = false;

        // After the posted fill has run once, later resumes never rewrite the box text.
        if (hasAutoSearched) {
            return;
        }
        //延迟到activity动画结束后插入搜索关键词
        final String keyword = getIntent().getStringExtra("extra.keyword");
        MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again when the runnable runs. Two resumes within the delay post two
                // runnables, and only the first sets the text. If onStop came first, neither sets
                // it, and the next onResume posts again because hasAutoSearched is still false.
                if (hasAutoSearched || isStopped) {
                    return;
                }
                searchLayout.setInputText(keyword, false);
                hasAutoSearched = true;
            }
        }, getResources().getInteger(R.integer.activity_anim_duration));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStopped = true;
        // Hiding the keyboard and calling cancelAll here means searches begun on this screen are
        // dropped once it stops.
        searchLayout.setKeyboardVisible(false);
        SearchTaskManager.cancelAll();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // clearHistory runs before the inherited handler sees the released back key. The
            // result comes from super, so this override does not consume the key itself.
            clearHistory();
            StatisticsHelper.UTRecordApi.recordEvent(
                    BookSearchActivity.class.getSimpleName(),
                    "cl_back");
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_result;
    }

    /**
     * 提交搜索统计
     */
    private static class SearchStatisticsHandler implements SearchLayout.StatisticsHandler {
        @Override
        public void onSearchSubmit(String keyword) {
            Map<String, String> map = new HashMap<>(5);
            // String.valueOf turns a null keyword into the text "null" instead of throwing.
            map.put("query", String.valueOf(keyword));
            StatisticsHelper.UTRecordApi.recordEventWithParams(
                    BookSearchActivity.class.getSimpleName(),
                    "do_search",
                    map);
        }

        @Override
        public void onSugClick(int position, String keyword, String content) {
            Map<String, String> map = new HashMap<>(5);
            map.put("pos", String.valueOf(position));
            // The "text" parameter records content, not keyword.
            map.put("text", content);
            StatisticsHelper.UTRecordApi.recordEventWithParams(
                    BookSearchActivity.class.getSimpleName(),
                    "cl_sug",
                    map);
        }

        @Override
        public void onHistoryClick(int position, String keyword, String content) {
            Map<String, String> map = new HashMap<>(5);
            // Only the position is sent; keyword and content are dropped.
            map.put("pos", String.valueOf(position));
            StatisticsHelper.UTRecordApi.recordEventWithParams(
                    BookSearchActivity.class.getSimpleName(),
                    "cl_his",
                    map);
        }

        @Override
        public void onCancelSearch(String keyword) {
            Map<String, String> map = new HashMap<>(5);
            map.put("query", String.valueOf(keyword));
            StatisticsHelper.UTRecordApi.recordEventWithParams(
                    BookSearchActivity.class.getSimpleName(),
                    "cl_cancel",
                    map);
        }
    }

    /**
     * 监听searchLayout start/close
     */
    @Override
    public void onFrameVisibilityChanged(boolean visible) {
        // The browser hides while the search frame shows and reappears when it closes. INVISIBLE
        // keeps its layout space. The web view is cleared only while no page has been loaded.
        BrowserView browserView = getBrowserView();
        if (browserView != null) {
            browserView.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);

            BaseWebView webView = browserView.getWebView();
            if (webView != null && TextUtils.isEmpty(getUrl())) {
                WebViewUtils.clearWebView(webView);
            }
        }
    }

    /**
     * 点击本地结果
     */
    @Override
    public void onLocalResultClick(LocalSearchSource.LocalSearchResult result) {
        // Local imports open straight in the reader at their bookmark. Other local books open the
        // detail screen, with the numeric book type passed as a string. Either way the click is
        // then recorded with the book id.
        if (result.localBook.isLocalImport()) {
            ReadBookApi.openReaderWithBookmark(this, result.localBook);
        } else {
            BookDetailActivity.start(this, result.localBook.getBookId(),
                    result.localBook.getBookName(), String.valueOf(result.localBook.getBookType()));
        }

        Map<String, String> map = new HashMap<>(5);
        map.put("bid", result.localBook.getBookId());
        StatisticsHelper.UTRecordApi.recordEventWithParams(
                BookSearchActivity.class.getSimpleName(),
                "cl_local_info",
                map);
    }

    /**
     * 点击本地 阅读
     */
    @Override
    public void onLocalResultAction(LocalSearchSource.LocalSearchResult result) {
        // Always goes to the reader, unlike onLocalResultClick, which sends non-imported books to
        // the detail screen.
        ReadBookApi.openReaderWithBookmark(this, result.localBook);

        Map<String, String> map = new HashMap<>(5);
        map.put("bid", result.localBook.getBookId());
        StatisticsHelper.UTRecordApi.recordEventWithParams(
                BookSearchActivity.class.getSimpleName(),
                "cl_local_read",
                map);
    }

    /**
     * 列表中的项目被点击
     */
    @Override
    public void onResultAction(SearchSource.SearchResult r) {
        // A null result or null action is ignored. Loading a URL makes canClose return true and
        // stops onFrameVisibilityChanged from clearing the web view.
        if (r == null || r.action == null) {
            return;
        }
        loadUrl(r.action.toString());
    }

    @Override
    public void onClose() {
        handleBackWithKeyboard();
    }

    /**
     * 当前已加载网页时返回 true
     */
    @Override
    public boolean canClose() {
        // TextUtils.isEmpty also treats a null URL as empty, so this returns false before any page
        // has loaded.
        return !TextUtils.isEmpty(getUrl());
    }
}
