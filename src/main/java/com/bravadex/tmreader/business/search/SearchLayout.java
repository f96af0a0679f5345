/*
 * Search panel shown under a SearchBoxView: it debounces typing, runs queries and routes each
 * click to the host's ActionHandler. Each text change schedules a delayed query that performQuery
 * sends to the default source and to a LocalSearchSource through SearchTaskManager. onSearchResult
 * drops stale results and sends default-source results to the adapter's history section and local
 * results to its suggestions. Picking an item or submitting runs performAction, which records
 * history, notifies the handler and collapses the panel. setSearchBoxView must be called before
 * any method that reads searchBoxView.
 */
package com.bravadex.tmreader.business.search;

import android.annotation.SuppressLint;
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

import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.ViewAnimator;
import com.bravadex.tmreader.business.search.LocalSearchSource.LocalSearchResult;
import com.bravadex.tmreader.business.search.SearchSource.SearchRequest;
import com.bravadex.tmreader.business.search.SearchSource.SearchResult;
import com.bravadex.tmreader.business.search.SearchSugAdapter.BaseHolder;
import com.bravadex.tmreader.business.search.SearchSugAdapter.DeleteListener;
import com.bravadex.tmreader.business.search.SearchSugAdapter.LocalHolder;
import com.bravadex.tmreader.business.search.SearchSugAdapter.SugItemListener;
import com.bravadex.tmreader.business.search.SearchTask.SearchCallback;
import com.bravadex.tmreader.common.analytics.AnalyticsService;
import com.bravadex.tmreader.common.log.statistics.api.UTRecordApi;
import com.melnetro.android.AppConfig;
import com.melnetro.android.main.R;

import java.util.HashMap;
import java.util.List;

public class SearchLayout extends RelativeLayout implements SearchBoxView.SearchBoxCallback,
		SugItemListener, DeleteListener, SearchCallback {

	private static final boolean DEBUG = AppConfig.DEBUG;

	private SearchBoxView searchBoxView;

	/**
	 * Default source: its results feed the history section, and submitted or clicked items are
	 * recorded in its history.
	 */
	private SearchSource searchSource = new WebSearchSource();
	private SearchSource localSearchSource = new LocalSearchSource();

	private boolean suggestEnabled = true; // 是否显示sug
	private boolean historyEnabled = true; // 是否现实历史记录

	private ActionHandler actionHandler;
	private AnimatedExpandableListView sugList;
	private SearchSugAdapter adapter;
	/**
	 * Set just before the box text is changed in code, so the next afterTextChanged skips its
	 * query.
	 */
	private boolean ignoreTextChange;
	/**
	 * The newest scheduled debounced query; older scheduled runnables compare themselves with it
	 * and do nothing.
	 */
	private Runnable pendingQuery;
	private FrameVisibilityListener frameVisibilityListener;
	private StatisticsHandler statisticsHandler;
	/**
	 * Text restored into the box by collapse.
	 */
	private String lastInputText;

	private View mHeaderView;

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

	private boolean isSearchMode() {
		return false;
	}

	protected void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_search_layout, this);

		sugList = findViewById(R.id.search_frame_sug_list);
		// The header is created here so mHeaderView exists before setHeaderVisible uses it, which
		// removes it right away until history is shown.
		sugList.addHeaderView(createHeaderView(sugList));
		sugList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Once the list starts scrolling, the keyboard is hidden.
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					setKeyboardVisible(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		adapter = new SearchSugAdapter(context, sugList);
		adapter.setItemListener(this);
		adapter.setDeleteListener(this);

		sugList.setAdapter(adapter);

		sugList.setEmptyView(findViewById(R.id.empty_view));

		toggleFrame(historyEnabled, suggestEnabled);

		setHeaderVisible(false);

	}

	public void setSearchBoxView(SearchBoxView searchBox) {
		this.searchBoxView = searchBox;
		searchBoxView.setCallback(this);
		searchBoxView.setInputMaxLength(50);
		// A fresh box gets an initial status and keeps whatever text it already holds.
		searchBoxView.setStatus(3);
		searchBoxView.updateViews(searchBoxView.getText(), true);
	}

	public void updateFlags(boolean historyEnabled, boolean suggestEnabled) {
		this.historyEnabled = historyEnabled;
		this.suggestEnabled = suggestEnabled;
		toggleFrame(this.historyEnabled, this.suggestEnabled);
	}

	/**
	 * 设置搜索源
	 *
	 * @param searchSource 实现类{@link SearchSource}
	 */
	public void setSearchSource(SearchSource searchSource) {
		this.searchSource = searchSource;
	}

	public void setActionHandler(ActionHandler actionHandler) {
		this.actionHandler = actionHandler;
	}

	public void setStatisticsHandler(StatisticsHandler statisticsHandler) {
		this.statisticsHandler = statisticsHandler;
	}

	/**
	 * 预置搜索文本,自动激活为内容编辑状态
	 */
	public void setInputText(CharSequence s, boolean search) {
		searchBoxView.setStatus(1);
		// The box text is saved first, so collapse can restore it if editing is abandoned.
		captureInputText();
		// A null text keeps the current box text and passes search as given. A non-null text
		// also passes search as given.
		if (s == null) {
			searchBoxView.updateViews(searchBoxView.getText(), search);
		} else {
			searchBoxView.updateViews(s, search);
		}

		// When not searching at once, the panel is shown again for the flags in force.
		if (!search) {
			toggleFrame(historyEnabled, suggestEnabled);
		}
	}

	private void captureInputText() {
		if (TextUtils.isEmpty(searchBoxView.getText())) {
			lastInputText = "";
		} else {
			lastInputText = searchBoxView.getText().toString();
		}
	}

	/**
	 * 立刻搜索指定文本
	 */
	public void search(String key) {
		onSubmit(key);
	}

	/**
	 * 收起搜索框,取消内容编辑状态
	 */
	public void collapse() {
		// Setting the text silently brings back the last captured text without starting a new
		// query.
		searchBoxView.setStatus(2);

		// 设置为上次搜索文本
		setInputTextSilently(lastInputText);

		// 关闭候选内容
		toggleFrame(false, false);
	}

	public void setOnFrameVisibilityChangedListener(FrameVisibilityListener listener) {
		frameVisibilityListener = listener;
	}

	private void performQuery(CharSequence key) {
		// Both sources get the same keyword and a limit of 10; their results come back on
		// onSearchResult, where request.source tells them apart.
		SearchRequest remote = new SearchRequest(searchSource, key, 10);
		SearchRequest local = new SearchRequest(localSearchSource, key, 10);
		if (DEBUG) {
			Log.i("SearchLayout", "query " + remote);
			Log.i("SearchLayout", "query " + local);
		}

		SearchTaskManager.submit(remote, this);
		SearchTaskManager.submit(local, this);
	}

	@Override
	public void onSearchResult(SearchRequest request, List<SearchResult> result) {
		// drop illegal result
		if (!searchBoxView.hasInputFocus() || !TextUtils.equals(request.keyword, searchBoxView.getText())) {
			return;
		}
		// 是否显示frame
		boolean toggleFrameResult = toggleFrame(historyEnabled, suggestEnabled);
		// An empty keyword means the request asked for history.
		boolean historyRequest = TextUtils.isEmpty(request.keyword);

		if (request.source == searchSource) {
			// 默认搜索源
			setHeaderVisible(result != null && !result.isEmpty() && TextUtils.isEmpty(request.keyword));
			adapter.updateHistory(request, result, historyRequest);
		} else {
			// An empty local result leaves the shown suggestions unchanged unless the panel has
			// just become visible.
			if (toggleFrameResult || !result.isEmpty()) {
				adapter.updateSuggestions(request, result);
			}
		}
	}

	private void setHeaderVisible(boolean visible) {
		if (visible) {
			// The header is added only if none is present, so repeat calls do not stack it; its
			// touch listener is attached again each time.
			if (sugList.getHeaderViewsCount() == 0) {
				mHeaderView.findViewById(R.id.title_delete_all).setOnTouchListener(deleteAllTouchListener);
				sugList.addHeaderView(mHeaderView);
			}
		} else {
			sugList.removeHeaderView(mHeaderView);
		}

	}

	private View createHeaderView(ViewGroup parent) {
		mHeaderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_search_sug_title, parent, false);
		return mHeaderView;
	}

	private View.OnTouchListener deleteAllTouchListener = new View.OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The clear runs on the first touch-down and consumes the event.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The count is read before clearing so the event records how many entries were
				// removed.
				int count = searchSource.getHistory().size();
				searchSource.clearHistory();
				adapter.updateHistory(new SearchRequest(searchSource, ""), searchSource.getHistory(), true);
				setHeaderVisible(false);
				HashMap<String, String> params = new HashMap<>();
				params.put("size", String.valueOf(count));
				UTRecordApi.recordEventWithParams("BookSearchActivity", "cl_del_all_his", params);
				return true;
			}
			return false;
		}
	};

	/**
	 * @param historyFrame 是否显示
	 * @param sugFrame     是否显示
	 * @return 可见性是否改变
	 */
	private boolean toggleFrame(boolean historyFrame, boolean sugFrame) {
		if (DEBUG) {
			Log.d("SearchLayout", "toggleFrame his" + historyFrame + "  sug:" + sugFrame);
		}

		// Example: GONE, then showing is true, the view becomes VISIBLE, the listener gets true
		// and the method returns true; a call that leaves visibility as it was notifies nobody.
		int oldVisibility = getVisibility();
		boolean showing = historyFrame || sugFrame;

		// 可见性改变
		setVisibility(showing ? VISIBLE : GONE);
		boolean changed = oldVisibility != getVisibility();
		if (frameVisibilityListener != null && changed) {
			frameVisibilityListener.onFrameVisibilityChanged(showing);
		}

		return oldVisibility != getVisibility();
	}

	private void performAction(SearchResult h) {
		if (DEBUG) {
			Log.i("SearchLayout", "doAction: " + h);
		}

		final AnalyticsService analyticsService = ServiceManager.getService(AnalyticsService.class);
		// If the analytics service shows a tip for this text, the action stops here: no history
		// entry, no handler call, no collapse.
		if (analyticsService.shouldShowTip(getContext(), h.text)) {
			return;
		}

		// This also stores h.text as lastInputText, so the collapse at the end leaves the chosen
		// text in the box.
		setInputTextSilently(h.text);

		searchSource.addHistory(h);

		if (actionHandler != null) {
			actionHandler.onResultAction(h);
		}

		collapse();
	}

	/**
	 * Callback method invoked when search box's input focus changed
	 */
	@Override
	public void onFocusChange2(boolean hasFocus) {
		if (DEBUG) {
			Log.d("SearchLayout", "onInputFocusChange " + hasFocus);
		}

		if (hasFocus) {
			// Gaining focus re-shows the current text and asks for a search only when the box is
			// not empty.
			setInputText(null, !TextUtils.isEmpty(searchBoxView.getText()));
		} else {
			collapse();
		}

		setKeyboardVisible(hasFocus);
	}

	public void setKeyboardVisible(boolean visible) {
		final Context context = getContext();

		View focus = searchBoxView != null ? searchBoxView.findFocus() : null;
		if (DEBUG) {
			Log.d("SearchLayout", "current focus: " + focus);
		}

		// Showing passes the focused view even when none is found; hiding falls back to this
		// layout as the token view.
		if (visible) {
			CommonUtils.showSoftInput(context, focus);
		} else {
			CommonUtils.hideSoftInput(context, focus != null ? focus : this);
		}
	}

	/**
	 * Callback method invoked when user press search
	 */
	@Override
	public void onSubmit(CharSequence text) {
		// The pending debounced query and all running tasks are cancelled so their results cannot
		// come back after the submit.
		if (pendingQuery != null) {
			removeCallbacks(pendingQuery);
		}
		SearchTaskManager.cancelAll();

		String key = text != null ? text.toString().trim() : "";
		// Blank input and the keywords "." and ".." are ignored.
		if (TextUtils.isEmpty(key) || TextUtils.equals(key, ".") || TextUtils.equals(key, "..")) {
			return;
		}

		// A key longer than 50 characters keeps its first 49; for example a 60-character key is
		// cut to 49.
		if (key.length() > 50) {
			key = key.substring(0, 50 - 1);
		}

		String url = searchSource.buildUrl(key);

		if (DEBUG) {
			Log.i("SearchLayout", "onSearch " + key);
		}

		performAction(new SearchResult(new SearchRequest(searchSource, key), key, url));

		if (statisticsHandler != null) {
			statisticsHandler.onSearchSubmit(key);
		}
	}

	private void setInputTextSilently(CharSequence text) {
		// afterTextChanged sees the flag on its next call and returns without a query.
		ignoreTextChange = true;
		searchBoxView.updateViews(text, false);
		captureInputText();
	}

	/**
	 * Callback method invoked when user select clear key in search box
	 */
	@Override
	public void onCancel(String key) {
		doCancel(key);
	}

	private boolean doCancel(String key) {
		if (DEBUG) {
			Log.i("SearchLayout", "doCancel");
		}
		boolean handled = true;
		boolean hasClosed = false;
		// With no handler the panel collapses and false is returned. With a handler it is closed
		// and collapse is skipped, since isSearchMode always returns false and the else branch
		// runs.
		if (actionHandler == null) {
			handled = false;
		} else {
			if (isSearchMode()) {
				if (!actionHandler.canClose()) {
					actionHandler.onClose();
					setKeyboardVisible(false);
					hasClosed = true;
				}
			} else {
				actionHandler.onClose();
				hasClosed = true;
			}
		}

		if (!hasClosed) {
			collapse();
		}

		if (statisticsHandler != null) {
			statisticsHandler.onCancelSearch(key);
		}

		return handled;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * Callback method invoked when user type some text
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Callback method invoked when text change
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// A change made through setInputTextSilently is consumed here and the flag is reset.
		if (ignoreTextChange) {
			ignoreTextChange = false;
			return;
		}

		final CharSequence inputText = s.toString();

		// Each change replaces pendingQuery; a runnable that runs after a newer one was posted
		// finds it is no longer pendingQuery and returns. The delay is 200 ms.
		postDelayed(pendingQuery = new Runnable() {

			@Override
			public String toString() {
				return "query work: " + inputText + " " + super.toString();
			}

			@Override
			public void run() {
				if (this != pendingQuery) {
					if (DEBUG) {
						Log.i("SearchLayout", "canceled query: " + this);
					}
					return;
				}

				// Cleared before querying, so a later onSubmit does not try to remove a runnable
				// that has already run.
				pendingQuery = null;

				// 没有下拉sug列表时, 禁止查询
				if (suggestEnabled || TextUtils.isEmpty(inputText)) {
					performQuery(inputText);
					//数据统计,搜索word
					HashMap<String, String> map = new HashMap<>();
					map.put("query", String.valueOf(inputText));
					UTRecordApi.recordEventWithParams("BookSearchActivity", "page_search_send_clk", map);
				}

			}
		}, 200);

	}

	/**
	 * Callback method invoked when keyword clear
	 */
	@Override
	public void onClear() {
		setKeyboardVisible(true);
	}

	/**
	 * 设置搜索框顶部的提示语
	 */
	public void setSeachTextHint(String hint) {
		searchBoxView.setSeachTextHint(hint);
	}

	/**
	 * Callback method invoked when list item's delete button clicked
	 */
	@Override
	public void onDeleteClick(int triggerPos) {
		// removeHistory ignores positions outside the list.
		if (searchSource != null) {
			searchSource.removeHistory(triggerPos);
		}

		List<SearchResult> result = searchSource.getHistory();

		adapter.updateHistory(new SearchRequest(searchSource, ""), result, true);

		// Once the last entry is gone, the header with its delete-all control is hidden too.
		if (result.isEmpty()) {
			setHeaderVisible(false);
		}
		HashMap<String, String> param = new HashMap<>();
		param.put("pos", String.valueOf(triggerPos));
		UTRecordApi.recordEventWithParams("BookSearchActivity", "cl_del_his", param);
	}

	/**
	 * Callback method invoked when list item's text clicked
	 */
	@Override
	public void onItemClick(AnimatedExpandableListView parent, BaseHolder holder, int position) {
		if (DEBUG) {
			Log.i("SearchLayout", "onItemClick " + holder + " pos: " + position);
		}
		performAction(holder.result);

		try {
			// History entries carry an empty request keyword, which tells a history click apart
			// from a suggestion click. performAction has already run, so an exception caught here
			// only affects the statistics calls.
			if (TextUtils.isEmpty(holder.result.request.keyword)) {
				if (statisticsHandler != null) {
					statisticsHandler.onHistoryClick(position, holder.result.request.keyword,
							String.valueOf(holder.result.text));
				}
			} else {
				if (statisticsHandler != null) {
					statisticsHandler.onSugClick(position, holder.result.request.keyword,
							String.valueOf(holder.result.text));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLocalItemClick(AnimatedExpandableListView parent, LocalHolder holder, int position) {
		if (DEBUG) {
			LogUtils.i("SearchLayout", "onLocalSugClick " + holder + " pos: " + position);
		}
		// The cast expects the local holder to carry a LocalSearchResult from the local source.
		final LocalSearchResult localResult = (LocalSearchResult) holder.result;
		// The handler is called after the activity animation duration, and is looked up when the
		// delay ends.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (actionHandler != null) {
					actionHandler.onLocalResultClick(localResult);
				}
			}
		}, getResources().getInteger(R.integer.activity_anim_duration));
	}

	@Override
	public void onLocalItemButtonClick(AnimatedExpandableListView parent, LocalHolder holder, int position) {
		if (DEBUG) {
			LogUtils.i("SearchLayout", "onLocalSugButtonClick " + holder + " pos: " + position);
		}
		final LocalSearchResult localResult = (LocalSearchResult) holder.result;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (actionHandler != null) {
					actionHandler.onLocalResultAction(localResult);
				}
			}
		}, getResources().getInteger(R.integer.activity_anim_duration));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = super.onTouchEvent(event);

		// A touch outside the focused view of the search box hides the keyboard; the touch itself
		// is still handled by the superclass first.
		if (searchBoxView.findFocus() != null) {
			View focus = searchBoxView.findFocus();
			if (!ViewAnimator.isPointInView(focus, (int) event.getX(), (int) event.getY())) {
				CommonUtils.hideSoftInput(getContext(), focus);
			}
		}
		return ret;
	}

	/**
	 * Host callbacks: onClose is called on cancel, onResultAction when a submitted or picked
	 * result is acted on, and the two local callbacks after the animation delay.
	 */
	public interface ActionHandler {

		boolean canClose();

		void onClose();

		void onResultAction(SearchResult h);

		void onLocalResultClick(LocalSearchSource.LocalSearchResult localResult);

		void onLocalResultAction(LocalSearchResult localResult);
	}

	public interface FrameVisibilityListener {
		void onFrameVisibilityChanged(boolean show);
	}

	public interface StatisticsHandler {
		void onSearchSubmit(String query);
		void onSugClick(int position, String keyword, String content);
		void onHistoryClick(int position, String keyword, String content);
		void onCancelSearch(String query);
	}
}
