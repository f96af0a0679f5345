/*
 * Abstract base for search screens: onCreate builds the SearchLayout from subclass hooks for
 * statistics, the search source, the suggestion and history flags, and an optional result view
 * placed in the result container. After the slide animation delay, the "extra.keyword" intent
 * value is either only shown in the box, when empty, or searched at once.
 */
package com.melnetro.android.features.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.main.R;

public abstract class SearchBaseActivity extends ActionBarActivity implements SearchLayout.SearchActionHandler
        , SearchLayout.FrameVisibilityListener {

    private SearchLayout searchLayout;
    private ViewGroup searchResultContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action bar mode must be set before super.onCreate to take effect.
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_base_layout);
        searchLayout = (SearchLayout) findViewById(R.id.search_layout);
        searchLayout.setSearchBoxView((SearchBoxView) findViewById(R.id.search_box));
        searchLayout.setActionHandler(this);
        searchLayout.setStatisticsHandler(createStatisticsHandler());
        searchLayout.setSearchSource(createSearchSource());
        searchLayout.setSuggestionHistoryEnabled(isSuggestionEnabled(), isHistoryEnabled());
        searchLayout.setOnFrameVisibilityChangedListener(this);
        searchResultContainer = (FrameLayout) findViewById(R.id.search_result_container);
        View searchResultView = createResultView(searchResultContainer);
        if (searchResultView != null) {
            // The result view fills the container: -1 is MATCH_PARENT for both width and height.
            searchResultContainer.addView(searchResultView, new FrameLayout.LayoutParams(-1, -1));
        }
        final String searchKeyword = getIntent().getStringExtra("extra.keyword");
        MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // An empty keyword only fills the box; a non-empty keyword runs a search right
                // away.
                if (TextUtils.isEmpty(searchKeyword)) {
                    searchLayout.setKeyword(searchKeyword, false);
                } else {
                    searchLayout.performSearch(searchKeyword);
                }
            }
        }, getResources().getInteger(R.integer.slide_anim_duration));
    }

    @Override
    public int getCustomViewTopMargin() {
        View searchBox = findViewById(R.id.search_box);
        if (searchBox == null) {
            return 0;
        }
        int[] locationInWindow = new int[2];
        searchBox.getLocationInWindow(locationInWindow);
        int searchBoxHeight = searchBox.getMeasuredHeight();
        if (searchBoxHeight == 0) {
            searchBoxHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        }
        return locationInWindow[1] + searchBoxHeight;
    }

    public boolean isHistoryEnabled () {
        return true;
    }

    protected boolean isSuggestionEnabled () {
        return true;
    }

    public abstract SearchLayout.SearchStatisticsHandler createStatisticsHandler();

    public abstract SearchSource createSearchSource();

    /**
     * May return null, in which case no result view is added.
     */
    public abstract View createResultView(ViewGroup container);
}
