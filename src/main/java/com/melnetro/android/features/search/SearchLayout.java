/*
 * Shows and drives the panel of search history and suggestions under a SearchBoxView: it registers
 * itself as the box's callback, turns typed text into debounced queries against the configurable
 * search source and a local one, and fills a SearchSugAdapter with the results. Searches from the
 * IME, the button or a tapped item run through doAction, which records history and hands the
 * chosen suggestion to a SearchActionHandler. lastQueryText keeps the last committed text so
 * hideFrame can restore it, and ignoreNextChange suppresses the one text change such programmatic
 * writes cause. setSearchBoxView must be called before the panel is shown or touched, since those
 * paths use searchBoxView without a null check.
 */
package com.melnetro.android.features.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.bravadex.android.utils.Logger;
import com.bravadex.android.utils.ThreadUtils;
import com.bravadex.android.utils.ViewUtils;
import com.melnetro.android.AppConfig;
import com.melnetro.android.core.log.statistics.logger.StatisticsLogger;
import com.melnetro.android.features.developer.DebugModeStore;
import com.melnetro.android.main.R;

import java.util.HashMap;
import java.util.List;

/**
 * <p/>
 * 负责以下操作：
 * 1 显示搜索历史列表
 * 2 显示搜索联想列表
 * <p/>
 * 使用说明：
 * 1 埋点需要，记得设置 {@link SearchStatisticsHandler}
 */
public class SearchLayout extends RelativeLayout implements SearchBoxView.SearchBoxCallback,
        SearchSugAdapter.OnDeleteHistoryListener, SearchSugAdapter.OnSuggestionClickListener,
        SearchQueryTask.Callback {

    private static final boolean DEBUG = AppConfig.DEBUG;

    private SearchBoxView searchBoxView;

    private AnimatedExpandableListView suggestionList;
    private SearchSugAdapter suggestionAdapter;
    /**
     * Both sources start with default instances; only searchSource can be replaced, and history
     * edits and the header rely on it alone.
     */
    private SearchSource searchSource = new DefaultSearchSource();
    private SearchSource localSearchSource = new LocalSearchSource();
    /**
     * Text committed by the last search or frame opening; hideFrame writes it back into the box.
     */
    private String lastQueryText;
    private SearchActionHandler actionHandler;
    private SearchStatisticsHandler statisticsHandler;
    /**
     * Set just before a programmatic text write and cleared by the next afterTextChanged, so that
     * write starts no query.
     */
    private boolean ignoreNextChange;
    /**
     * Latest scheduled query; a posted runnable runs its query only if it is still this one, which
     * debounces typing.
     */
    private Runnable pendingQuery;
    private boolean showSuggestions = true; // 是否显示搜索联想
    private boolean showHistory = true; // 是否显示搜索历史列表

    private View mHeaderView;

    private FrameVisibilityListener frameVisibilityListener;

    public SearchLayout(Context context) {
        super(context);
        init(context);
    }

    public SearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    // 初始化 suggestionList
    protected void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_search_layout, this);
        suggestionList = (AnimatedExpandableListView) findViewById(R.id.search_frame_sug_list);
        // Adding the header before setAdapter and removing it at the end of init leaves
        // mHeaderView created but hidden until setHeaderVisible re-adds it.
        suggestionList.addHeaderView(createHeaderView(suggestionList));
        suggestionList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll or fling, anything but idle, hides the soft keyboard.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    toggleKeyboard(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        suggestionAdapter = new SearchSugAdapter(context, suggestionList);
        suggestionAdapter.setOnDeleteHistoryListener(this);
        suggestionAdapter.setOnSuggestionClickListener(this);
        suggestionList.setAdapter(suggestionAdapter);
        suggestionList.setEmptyView(findViewById(R.id.empty_view));
        toggleFrame(showHistory, showSuggestions);
        setHeaderVisible(false);
    }

    /**
     * Registers this layout as the box's callback, limits input to 50 characters and uses status 3
     * so focus is not changed; the controls are then redrawn from the current text without
     * rewriting it.
     */
    public void setSearchBoxView(SearchBoxView searchBoxView) {
        this.searchBoxView = searchBoxView;
        this.searchBoxView.setCallback(this);
        this.searchBoxView.setInputMaxLength(50);
        this.searchBoxView.setStatus(3);
        this.searchBoxView.updateViews(this.searchBoxView.getText(), true);
    }

    /**
     * 是否需要显示搜索历史和搜索联想列表
     *
     * @param showHistory     是否显示搜索历史列表
     * @param showSuggestions 是否显示搜索联想列表
     */
    public void setDisplayFlags(boolean showHistory, boolean showSuggestions) {
        this.showHistory = showHistory;
        this.showSuggestions = showSuggestions;
        toggleFrame(this.showHistory, this.showSuggestions);
    }

    public void setSearchSource(SearchSource source) {
        this.searchSource = source;
    }

    public void setActionHandler(SearchActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    public void setStatisticsHandler(SearchStatisticsHandler statisticsHandler) {
        this.statisticsHandler = statisticsHandler;
    }

    // 搜索框设置为获取焦点状态，记录输入框内容，updateViews；不 keepInput 时刷新搜索历史列表
    public void showSearchFrame(CharSequence text, boolean keepInput) {
        // With text null the box keeps its own text for the redraw. With keepInput true the field
        // is not rewritten and the panel visibility is left as it was; with keepInput false the
        // field is rewritten, which goes through the text watcher, and the panel is shown per the
        // display flags.
        searchBoxView.setStatus(1);
        captureLastQuery();
        if (text == null) {
            searchBoxView.updateViews(searchBoxView.getText(), keepInput);
        } else {
            searchBoxView.updateViews(text, keepInput);
        }
        if (!keepInput) {
            toggleFrame(showHistory, showSuggestions);
        }
    }

    private void captureLastQuery() {
        // Empty or null box text is stored as the empty string, so lastQueryText is never null
        // after this runs.
        if (TextUtils.isEmpty(searchBoxView.getText())) {
            lastQueryText = "";
        } else {
            lastQueryText = searchBoxView.getText().toString();
        }
    }

    /**
     * @param text 搜索词
     */
    public void onHistoryItemSearch(String text) {
        onSearch(text);
    }

    // 搜索框设置为失焦状态，设置文字为上一次搜索过的状态, 隐藏搜索历史列表，隐藏搜索联想列表
    public void hideFrame() {
        // Status 2 clears focus; the text is restored silently so no query runs, and
        // toggleFrame(false, false) hides the panel and reports false to the visibility listener.
        searchBoxView.setStatus(2);
        setInputSilently(lastQueryText);
        toggleFrame(false, false);
    }

    public void setOnFrameVisibilityChangedListener(FrameVisibilityListener l) {
        this.frameVisibilityListener = l;
    }

    // 分别向搜索源和本地搜索源发起查询
    private void startQuery(CharSequence cs) {
        // Both queries share the keyword and a limit of 10; results come back to onQueryResult,
        // which tells them apart by query.source.
        SearchSource.SearchQuery q = new SearchSource.SearchQuery(searchSource, cs,
                10);
        SearchSource.SearchQuery localQuery = new SearchSource.SearchQuery(localSearchSource, cs,
                10);
        if (DEBUG) {
            Log.i("SearchLayout", "query " + q);
            Log.i("SearchLayout", "query " + localQuery);
        }
        SearchQueryExecutor.execute(q, this);
        SearchQueryExecutor.execute(localQuery, this);
    }

    @Override
    public void onQueryResult(SearchSource.SearchQuery query, List<SearchSource.SearchSuggestion>
            results) {
        // Results are dropped when the box has lost focus or its text no longer equals the query
        // keyword, so late answers to older keystrokes cannot overwrite newer ones. Example: a
        // query for 'ab' that returns after the user typed 'abc' is ignored.
        if (!searchBoxView.hasInputFocus() || !TextUtils.equals(query.keyword, searchBoxView
                .getText())) {
            return;
        }
        // Showing the panel again here returns whether it had been hidden; that flag lets local
        // results be applied even when they are empty.
        boolean toggled = toggleFrame(showHistory, showSuggestions);
        if (!TextUtils.isEmpty(query.keyword)) {
        }
        // Results from searchSource replace the main list; the header with the delete-all control
        // is shown only for a non-empty result for an empty keyword.
        if (query.source == searchSource) {
            setHeaderVisible(results != null && !results.isEmpty()
                    && TextUtils.isEmpty(query.keyword));
            suggestionAdapter.setSuggestions(query, results, TextUtils.isEmpty(query.keyword));
        } else if (toggled || !results.isEmpty()) {
            suggestionAdapter.setLocalSuggestions(query, results);
        }
    }

    //显示和隐藏最近搜索标题
    private void setHeaderVisible(boolean visible) {
        // getHeaderViewsCount keeps the header from being added twice; removal is requested
        // unconditionally.
        if (visible) {
            if (suggestionList.getHeaderViewsCount() == 0) {
                // The delete-all touch listener is attached each time the header is re-added.
                mHeaderView.findViewById(R.id.title_delete_all).setOnTouchListener(
                        deleteAllListener);
                suggestionList.addHeaderView(mHeaderView);
            }
        } else {
            suggestionList.removeHeaderView(mHeaderView);
        }
    }

    private View createHeaderView(ViewGroup parent) {
        mHeaderView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_search_sug_title, parent, false);
        return mHeaderView;
    }

    private View.OnTouchListener deleteAllListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Acts on ACTION_DOWN only and returns false for other actions. The count is taken
            // before clearHistory for the statistics event, then the list is refreshed from the
            // source's history and the header hidden.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int deleteCount = searchSource.getHistoryList().size();
                searchSource.clearHistory();
                suggestionAdapter.setSuggestions(new SearchSource.SearchQuery(searchSource, ""), searchSource
                        .getHistoryList(), true);
                setHeaderVisible(false);

                HashMap<String, String> ext = new HashMap<>();
                ext.put("size", String.valueOf
                        (deleteCount));
                StatisticsLogger.onEventWithParams("BookSearchActivity", "cl_del_all_his", ext);
            } else {
                return false;
            }
            return true;
        }
    };

    /**
     * 控制是否显示搜索框
     *
     * @param history 是否显示历史
     * @param sugList 是否显示联想
     * @return 可见性是否发生了变化
     */
    private boolean toggleFrame(boolean history, boolean sugList) {
        if (DEBUG) {
            Log.d("SearchLayout", "toggleFrame his" + history + "  sug:"
                    + sugList);
        }
        // The panel is VISIBLE when either flag is set, otherwise GONE. The listener is told on
        // every call even if nothing changed; the return value compares visibility before and
        // after. Example: a VISIBLE panel toggled with (false, false) becomes GONE and returns
        // true.
        int oldVisibility = getVisibility();
        boolean useSearchFrame = history || sugList;
        setVisibility(useSearchFrame ? View.VISIBLE : View.GONE);
        if (frameVisibilityListener != null) {
            frameVisibilityListener.onVisibilityChanged(useSearchFrame);
        }
        return oldVisibility != getVisibility();
    }

    private void doAction(SearchSource.SearchSuggestion suggestion) {
        if (DEBUG) {
            Log.i("SearchLayout", "doAction: " + suggestion);
        }
        // A text that DebugModeStore handles as a debug command stops here: it is not written to
        // the box, stored in history or passed to the action handler. Otherwise setInputSilently
        // captures the text first, so hideFrame restores that same text rather than an older one.
        if (!DebugModeStore.handleDebugCommand(getContext(), suggestion.text)) {
            setInputSilently(suggestion.text);
            hideFrame();
            searchSource.addHistory(suggestion);
            // 执行动作
            if (actionHandler != null) {
                actionHandler.onSearchAction(suggestion);
            }
        }
    }

    @Override
    public void onInputFocusChange(boolean hasFocus) {
        if (DEBUG) {
            Log.d("SearchLayout", "onInputFocusChange " + hasFocus);
        }
        // On focus the current text chooses keepInput: non-empty text is kept and the panel left
        // as is, while empty text is rewritten, so the text watcher can schedule a query for the
        // empty keyword. Losing focus hides the panel; the keyboard follows focus either way.
        if (hasFocus) {
            showSearchFrame(null, !TextUtils.isEmpty(searchBoxView.getText()));
        } else {
            hideFrame();
        }
        toggleKeyboard(hasFocus);
    }

    /**
     * 设置键盘显示状态
     *
     * @param show 是否显示键盘
     */
    public void toggleKeyboard(boolean show) {
        final Context context = getContext();
        // Uses the focused view inside the box; with no box or no focus, showing passes null while
        // hiding falls back to this layout.
        final View currentFocus = searchBoxView != null ? searchBoxView.findFocus() : null;
        if (DEBUG) {
            Log.d("SearchLayout", "current focus: " + currentFocus);
        }
        if (show) {
            ThreadUtils.showSoftInput(context, currentFocus);
        } else {
            ThreadUtils.hideSoftInput(context, currentFocus != null ? currentFocus : this);
        }
    }

    @Override
    public void onSearch(CharSequence text) {
        // The text is trimmed; empty text, '.' and '..' are ignored, and longer text is cut to its
        // first 50 characters, matching the input limit. Example: '  abc  ' searches 'abc'.
        String s = text != null ? text.toString().trim() : "";
        if (TextUtils.isEmpty(s)) {
            return;
        }
        // 排除字符 "."、".."
        if (TextUtils.equals(s, ".") || TextUtils.equals(s, "..")) {
            return;
        }
        // 限制 s 为 50 个字符
        if (s.length() > 50) {
            s = s.substring(0, 50);
        }
        toggleFrame(false, false);
        // The action string comes from searchSource for the trimmed text, and the search is
        // wrapped as a suggestion so it follows the same doAction path as a tapped item.
        String action = searchSource.getAction(s);
        if (DEBUG) {
            Log.i("SearchLayout", "onSearch " + s);
        }
        doAction(new SearchSource.SearchSuggestion(new SearchSource.SearchQuery(searchSource, s),
                s, action));

        if (statisticsHandler != null) {
            statisticsHandler.onSearchStat(s);
        }
    }

    private void setInputSilently(CharSequence text) {
        ignoreNextChange = true; // hack: 防止这个变化使联想框重新显示
        searchBoxView.updateViews(text, false);
        // lastQueryText is captured after the write, so a later hideFrame restores this same text.
        captureLastQuery();
    }

    @Override
    public void onCancel(String hint) {
        doCancel(hint);
    }

    private boolean doCancel(String hint) {
        // Returns false only when no action handler is set. The frame is hidden unless the handler
        // was asked to dismiss from the focused branch, and the statistics handler always receives
        // the hint.
        boolean handle = true;
        boolean reallyCancel = false;
        if (DEBUG) {
            Log.i("SearchLayout", "doCancel");
        }
        if (actionHandler == null) {
            handle = false;
        } else if (hasInputFocus()) {
            if (!actionHandler.canDismiss()) {
                actionHandler.dismissSearch();
                toggleKeyboard(false);
                reallyCancel = true;
            }
        } else {
            actionHandler.dismissSearch();
        }
        if (!reallyCancel) {
            hideFrame();
        }
        if (statisticsHandler != null) {
            statisticsHandler.onCancelStat(hint);
        }
        return handle;
    }

    private boolean hasInputFocus() {
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (ignoreNextChange) {
            ignoreNextChange = false;
            /* hack: 防止这个变化使联想框重新显示 */
            return;
        }
        // Each change replaces pendingQuery with a new runnable posted 200 ms later; one that is
        // no longer pendingQuery when it runs does nothing, so only the last change in the window
        // queries. Example: typing 'a' then 'ab' 100 ms apart leaves only the 'ab' query to run.
        final CharSequence queryText = s.toString();
        pendingQuery = new Runnable() {
            @Override
            public void run() {
                if (this != pendingQuery) {
                    if (DEBUG) {
                        Log.i("SearchLayout", "canceled query: " + this);
                    }
                    return;
                }
                pendingQuery = null;
                // With suggestions off, only an empty text still starts a query; every query
                // started here also sends a statistics event with its text.
                if (showSuggestions || TextUtils.isEmpty(queryText)) /* history only mode 输入时不显示联想 */ {
                    startQuery(queryText);

                    HashMap<String, String> ext = new HashMap<>();
                    ext.put("query", String.valueOf(queryText));
                    StatisticsLogger.onEventWithParams("BookSearchActivity", "do_re_sug", ext);
                }
            }

            @Override
            public String toString() {
                return "query work: " + String.valueOf(queryText) + " "
                        + super.toString();
            }
        };
        postDelayed(pendingQuery, 200);
    }

    /**
     * 设置搜索词默认的hint
     */
    public void setSeachTextHint(String hint) {
        searchBoxView.setSeachTextHint(hint);
    }

    @Override
    public void onClearClick() {
        // The box has already emptied its field when this runs; the keyboard is shown so typing
        // can continue.
        toggleKeyboard(true);
    }

    @Override
    public void onDeleteHistory(int pos) {
        // After the entry at pos is deleted, the list is rebuilt from the source's history with an
        // empty-keyword query, and the header is hidden once nothing remains.
        if (searchSource != null) {
            searchSource.deleteHistory(pos);
        }
        List<SearchSource.SearchSuggestion> list = searchSource.getHistoryList();
        suggestionAdapter.setSuggestions(new SearchSource.SearchQuery(searchSource, ""), list, true);
        if (list.isEmpty()) {
            setHeaderVisible(false);
        }

        HashMap<String, String> ext = new HashMap<>();
        ext.put("pos", String.valueOf(pos));
        StatisticsLogger.onEventWithParams("BookSearchActivity", "cl_del_his", ext);
    }

    @Override
    public void onHistoryItemClick(AnimatedExpandableListView parent, SearchSugAdapter.SuggestionItem actionView, int position) {
        if (DEBUG) {
            Log.i("SearchLayout", "onItemClick " + actionView + " pos: " + position);
        }
        // The panel is hidden before doAction runs the tapped suggestion; statistics are split by
        // whether the suggestion's query had a keyword, and any exception while reporting is
        // caught so it cannot break the tap.
        toggleFrame(false, false);
        doAction(actionView.suggestion);
        try {
            if (TextUtils.isEmpty(actionView.suggestion.query.keyword)) /* 没有关键词的 */ {
                if (statisticsHandler != null) {
                    statisticsHandler.onSugClick(position, actionView.suggestion.query.keyword, String
                            .valueOf(actionView.suggestion.text));
                }
            } else {
                if (statisticsHandler != null) {
                    statisticsHandler.onSugClickWithQuery(position, actionView.suggestion.query.keyword,
                            String.valueOf(actionView.suggestion.text));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocalSugClick(AnimatedExpandableListView parent, SearchSugAdapter.LocalSuggestionItem actionView,
                                int pos) {
        if (DEBUG) {
            Logger.i("SearchLayout", "onLocalSugClick " + actionView + " pos: " + pos);
        }
        // The item's suggestion is cast to the local type and its text written silently; the
        // handler is told after the delay from the animation duration resource. Unlike other taps,
        // this neither hides the frame nor records history.
        final LocalSearchSource.LocalSearchSuggestion suggestion =
                (LocalSearchSource.LocalSearchSuggestion) actionView.suggestion;
        setInputSilently(suggestion.text);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (actionHandler != null) {
                    actionHandler.onLocalSugSelected(suggestion);
                }
            }
        }, getResources().getInteger(R.integer.activity_anim_duration));
    }

    @Override
    public void onLocalSugButtonClick(AnimatedExpandableListView parent, SearchSugAdapter.LocalSuggestionItem
            actionView, int pos) {
        if (DEBUG) {
            Logger.i("SearchLayout", "onLocalSugButtonClick " + actionView + " pos: " + pos);
        }
        // The button hides the frame at once, which restores lastQueryText rather than the
        // suggestion text, and notifies the handler after the same animation delay.
        final LocalSearchSource.LocalSearchSuggestion suggestion =
                (LocalSearchSource.LocalSearchSuggestion) actionView.suggestion;
        hideFrame();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (actionHandler != null) {
                    actionHandler.onLocalSugButtonSelected(suggestion);
                }
            }
        }, getResources().getInteger(R.integer.activity_anim_duration));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass result is returned unchanged; in addition, this layout's event
        // coordinates are checked with ViewUtils.isPointInView against the box's focused view, and
        // the keyboard is hidden when the point falls outside it.
        boolean handled = super.onTouchEvent(event);
        if(searchBoxView.findFocus() != null) {
            View v = searchBoxView.findFocus();
            if (!ViewUtils.isPointInView(v, (int)event.getX(), (int)event.getY())) {
                ThreadUtils.hideSoftInput(getContext(), v);
            }
        }
        return handled;
    }

    /**
     * Receives the results of searches and of local-suggestion choices; canDismiss and
     * dismissSearch are consulted by the cancel path.
     */
    public interface SearchActionHandler {
        /**
         * @return 是否能直接关闭搜索框
         */
        public boolean canDismiss();

        /**
         * 关闭搜索框
         */
        public void dismissSearch();

        /**
         * 本地联想项被点击
         *
         * @param suggestion 被选中的项
         */
        public void onLocalSugSelected(LocalSearchSource.LocalSearchSuggestion suggestion);

        /**
         * 执行搜索项
         *
         * @param suggestion 输入的词条
         */
        public void onSearchAction(SearchSource.SearchSuggestion suggestion);

        /**
         * 本地联想项右侧的按钮被点击
         */
        public void onLocalSugButtonSelected(LocalSearchSource.LocalSearchSuggestion suggestion);
    }

    public interface SearchStatisticsHandler {
        /**
         * 取消搜索的时候
         *
         * @param hint 输入框的文字
         */
        public void onCancelStat(String hint);

        /**
         * 进行搜索操作的时候
         *
         * @param keyword 搜索词
         */
        public void onSearchStat(String keyword);

        /**
         * 点击 {@link SearchLayout} 里没有输入词的条目
         *
         * @param position 点击项的位置
         * @param query    输入的文字
         * @param text     搜索词条
         */
        public void onSugClick(int position, String query, String text);

        /**
         * 点击 {@link SearchLayout} 里输入词不为空的条目
         *
         * @param position 点击项的位置
         * @param query    输入的文字
         * @param text     搜索词条
         */
        public void onSugClickWithQuery(int position, String query, String text);
    }

    /**
     * Called from toggleFrame on every visibility update with whether either list is enabled, not
     * only when visibility actually changes.
     */
    public interface FrameVisibilityListener {
        /**
         * 搜索界面是否展现
         */
        public void onVisibilityChanged(boolean showing);
    }

}
