/*
 * Runs a single search on a worker thread and hands the result back to the main thread. run calls
 * the request's own source synchronously. If the thread has been interrupted by then (as
 * SearchTaskManager.cancelAll does), the result is dropped. Otherwise the callback is posted
 * through the application's main handler, so it always runs on the UI thread.
 */
package com.bravadex.tmreader.business.search;

import android.util.Log;

import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.business.search.SearchSource.SearchRequest;
import com.bravadex.tmreader.business.search.SearchSource.SearchResult;
import com.melnetro.android.AppConfig;

import java.util.List;

public class SearchTask implements Runnable {
    private static final boolean DEBUG = AppConfig.DEBUG;

    private SearchRequest request;
    private SearchCallback callback;

    public interface SearchCallback {
        void onSearchResult(SearchRequest request, List<SearchResult> results);
    }

    public SearchTask(SearchRequest request, SearchCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (DEBUG) {
            Log.i("SearchTask", "request: " + request + " on thread: " + Thread.currentThread().getName());
        }
        final List<SearchResult> results = request.source.search(request);
        // Thread.interrupted also clears the flag. Checking after the blocking search means a
        // cancelled task never delivers late results for a query the user has already replaced.
        if (Thread.interrupted()) {
            return;
        }
        MelneTroApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onSearchResult(request, results);
            }
        });
    }

    @Override
    public String toString() {
        return "request: " + request + super.toString();
    }
}
