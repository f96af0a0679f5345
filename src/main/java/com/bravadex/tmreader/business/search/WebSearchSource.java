/*
 * Provides the web search suggestions for a SearchRequest. search branches on the keyword. An
 * empty keyword returns stored history, capped at the request's maxCount. Otherwise the suggestion
 * URL is loaded and its JSON array of strings becomes the results. createResult gives every result
 * the search-result URL for its own text, and a missing network connection yields an empty list
 * instead of a request.
 */
package com.bravadex.tmreader.business.search;

import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.network.loader.StringLoader;
import com.bravadex.tmreader.common.network.model.StringResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WebSearchSource extends SearchSource {
    /**
     * When the history is longer than maxCount, the returned subList is a view of the history
     * list, not a copy. For example, 10 entries with maxCount 5 give entries 0 to 4.
     */
    private List<SearchResult> getLocalSuggestions(SearchRequest request) {
        List<SearchResult> historys = getHistory();
        if (historys.size() >= request.maxCount) {
            return historys.subList(0, request.maxCount);
        } else {
            return historys;
        }
    }

    protected List<SearchResult> fetchRemoteSuggestions(SearchRequest request) {
        List<SearchResult> results = new ArrayList<>();
        if (!NetworkUtils.isNetworkConnected()) {
            return results;
        }
        String url = buildSuggestUrl(request);
        StringResponseInfo responseInfo = StringLoader.loadString(url);
        if (responseInfo.isFailed()) {
            try {
                // Each array element is read as a string and turned into a result. A JSONException
                // is logged and keeps the results added before the bad element.
                JSONArray jsonArray = new JSONArray(responseInfo.getData());
                for (int i = 0; i < jsonArray.length(); i++) {
                    results.add(createResult(request, jsonArray.getString(i)));
                }
            } catch (JSONException e) {
                Log.w("SearchSource", "", e);
            }
        }
        return results;
    }

    @Override
    public String buildUrl(String keyword) {
        String url = APIConstants.getSearchResultUrl(keyword);
        if (DEBUG) {
            Log.d("SearchSource", "Search " + keyword + " url: " + url);
        }
        return url;
    }

    private String buildSuggestUrl(SearchRequest request) {
        String url = APIConstants.getSearchSuggestUrl(request.keyword);
        if (DEBUG) {
            Log.i("SearchSource", "Web sug " + request.keyword + " url: " + url);
        }
        return url;
    }

    @Override
    public List<SearchResult> search(SearchRequest request) {
        if (TextUtils.isEmpty(request.keyword)) {
            return getLocalSuggestions(request);
        }
        return fetchRemoteSuggestions(request);
    }

    @Override
    protected SearchResult createResult(SearchRequest request, CharSequence text) {
        String url = buildUrl(String.valueOf(text));
        if (DEBUG) {
            Log.d("SearchSource", "createResult " + request.keyword + " text: " + text);
        }
        return new SearchResult(request, text, url);
    }

    @Override
    protected String getPrefsName() {
        return "websearch";
    }
}
