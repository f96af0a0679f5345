/*
 * Base for search sources that keep a per-source search history. History is stored as a JSON array
 * of result texts in BaseSettings named by getPrefsName, under the key "history". getHistory loads
 * it once into historyCache and returns that same list; addHistory, removeHistory and clearHistory
 * change it in place and then call saveHistory. Subclasses rebuild entries through createResult
 * and supply the search and url logic.
 */
package com.bravadex.tmreader.business.search;

import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.tmreader.app.BaseSettings;
import com.melnetro.android.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class SearchSource {

	public static final boolean DEBUG = AppConfig.DEBUG;

	/**
	 * Null until the first getHistory call; after that it is the list every caller shares.
	 */
	private volatile List<SearchResult> historyCache;

	/**
	 * Return search history list
	 *
	 * @return most recent items first
	 */
	public synchronized List<SearchResult> getHistory() {
		// Callers get the live cached list, so changing it changes the history; it is only written
		// to storage by saveHistory.
		if (historyCache != null) {
			return historyCache;
		}

		String j = new BaseSettings(getPrefsName()).getString("history", "[]");
		if (DEBUG) {
			Log.d("SearchSource", "loadHistory: " + j);
		}
		// Loaded entries share a request with an empty keyword, which is how SearchLayout
		// recognizes history items.
		SearchRequest req = new SearchRequest(this, "", getMaxHistorySize());
		List<SearchResult> history = new ArrayList<>();
		try {
			JSONArray haha = new JSONArray(j);
			for (int i = 0; i < haha.length(); i++) {
				history.add(createResult(req, haha.getString(i)));
			}
		} catch (JSONException e) {
			Log.w("SearchSource", "", e);
		}

		historyCache = history;
		return history;
	}

	private synchronized void saveHistory() {
		if (historyCache == null) {
			return;
		}

		List<SearchResult> history = historyCache;

		JSONArray jarr = new JSONArray();
		// Only the text is stored; description and action are rebuilt by createResult when the
		// history is loaded.
		for (SearchResult s : history) {
			jarr.put(s.text);
		}
		String j = jarr.toString();
		BaseSettings settings = new BaseSettings(getPrefsName());
		if (DEBUG) {
			Log.d("SearchSource", "saveHistory: " + j);
		}
		settings.setString("history", j);
	}

	private boolean isSameItem(SearchResult s1, SearchResult s2) {
		return TextUtils.equals(s1.text, s2.text);
	}

	/**
	 * Add a new item to search history, it will be the most recent item in history
	 */
	public void addHistory(final SearchResult item) {
		// The change runs on the UI thread, so it may land after this method returns.
		CommonUtils.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				List<SearchResult> items = getHistory();

				// 删除重复项
				removeDuplicate(items, item);

				// 删除超过历史项, 保持
				int max = getMaxHistorySize();
				// Trims to max - 1 entries before the insert. With max 10 and 12 items, indexes
				// 11, 10 and 9 are removed, leaving 9; after the insert there are 10.
				if (items.size() >= max) {
					for (int i = items.size(); i >= max; i--) {
						items.remove(i - 1);
					}
				}

				// 添加新项
				items.add(0, item);

				// 保存
				saveHistory();
			}

		});
	}

	public void removeHistory(int position) {
		List<SearchResult> result = getHistory();
		if (position < 0 || position >= result.size()) {
			return;
		}
		result.remove(position);
		saveHistory();
	}

	private void removeDuplicate(List<SearchResult> items, SearchResult item) {
		// Only the first entry with the same text is removed; the break stops the loop before the
		// shifted indexes are read.
		for (int i = 0, size = items.size(); i < size; i++) {
			if (isSameItem(item, items.get(i))) {
				items.remove(i);
				break;
			}
		}
	}

	public void clearHistory() {
		getHistory().clear();
		saveHistory();
	}

	public int getMaxHistorySize() {
		return 10;
	}

	/**
	 * 获取搜索历史存储key
	 */
	protected abstract String getPrefsName();

	protected abstract SearchResult createResult(SearchRequest request, CharSequence text);

	/**
	 * Do search
	 */
	public abstract List<SearchResult> search(SearchRequest request);

	/**
	 * Build a action url for input text
	 */
	public abstract String buildUrl(String text);

	public static class SearchRequest {
		public final String keyword;
		public final int maxCount;

		public final SearchSource source;

		/**
		 * A null keyword becomes the empty string.
		 */
		public SearchRequest(SearchSource source, CharSequence keyword, int maxCount) {
			this.keyword = keyword != null ? keyword.toString() : "";
			this.maxCount = maxCount;
			this.source = source;
		}

		public SearchRequest(SearchSource source, CharSequence keyword) {
			// Without a limit the max count is Integer.MAX_VALUE.
			this(source, keyword, Integer.MAX_VALUE);
		}

		@Override
		public String toString() {
			return "{keyword: " + keyword + " max: " + maxCount + "}";
		}
	}

	public static class SearchResult {

		/**
		 * Associated request
		 */
		public final SearchRequest request;

		/**
		 * Text to display in list
		 */
		public final CharSequence text;

		/**
		 * Url to perform action
		 */
		public final CharSequence action;

		/**
		 * Description to display in list
		 */
		public CharSequence description;

		public SearchResult(SearchRequest request, CharSequence text, CharSequence url) {
			this.request = request;
			this.text = text;
			this.action = url;
		}

		@Override
		public String toString() {
			return "{req: " + request + ", text: " + text + ", desc: " + description + ", act: " + action + "}";
		}
	}
}
