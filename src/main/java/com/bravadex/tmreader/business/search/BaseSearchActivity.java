/*
 * Base search screen with no action bar. It wires the SearchLayout to the search box with this
 * activity as action and frame-visibility handler, and puts a subclass-made view in the result
 * container. Subclasses supply the statistics handler, search source and result view, and may turn
 * off history and hints. After the slide animation's duration, the intent's keyword is either put
 * in the input or searched.
 */
package com.bravadex.tmreader.business.search;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravadex.tmreader.app.ActionBarInterface;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.framework.page.ActionBarActivity;
import com.melnetro.android.main.R;

public abstract class BaseSearchActivity extends ActionBarActivity implements
		SearchLayout.ActionHandler, SearchLayout.FrameVisibilityListener {

	private SearchLayout searchLayout;
	private ViewGroup    resultContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search_base_layout);

		searchLayout = (SearchLayout) findViewById(R.id.search_layout);
		searchLayout.setSearchBoxView((SearchBoxView) findViewById(R.id.search_box));
		searchLayout.setActionHandler(this);
		searchLayout.setStatisticsHandler(getStatisticsHandler());
		searchLayout.setSearchSource(getSearchSource());
		searchLayout.updateFlags(isHistoryEnabled(),isSearchHintEnabled());
		searchLayout.setOnFrameVisibilityChangedListener(this);

		resultContainer = (FrameLayout) findViewById(R.id.search_result_container);
		// A null result view leaves the container empty.
		View result = createResultView(resultContainer);
		if (result != null) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			resultContainer.addView(result, params);
		}

		final String keyword = getIntent().getStringExtra("extra.keyword");

		// The delay equals the slide animation duration resource. An empty or missing keyword only
		// sets the input text, with false passed; a non-empty one starts a search.
		MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(TextUtils.isEmpty(keyword)) {
					searchLayout.setInputText(keyword,false);
				} else {
					searchLayout.search(keyword);
				}

			}
		}, getResources().getInteger(R.integer.slide_anim_duration));
	}

	@Override
	public int getCustomViewTopMargin() {
		// Returns the window y of the search box's bottom edge. Before the box is measured its
		// height is 0, so the action bar height dimension is used; a box at y 60 then gives 60
		// plus that dimension.
		View v = findViewById(R.id.search_box);
		if (v == null) {
			return 0;
		}
		int bottom = 0;
		int[] location = new int[2];
		v.getLocationInWindow(location);
		int height = v.getMeasuredHeight(); // 搜索框的高度
		if (height == 0) {
			Resources resources = getResources();
			// 取actionbar的高度
			height = resources
					.getDimensionPixelSize(R.dimen.action_bar_height);
		}
		bottom = location[1] + height;
		return bottom;
	}

	public abstract SearchLayout.StatisticsHandler getStatisticsHandler();


	public abstract SearchSource getSearchSource();

	/**
	 * 默认返回 true，子类可重写以改变行为。
	 */
	public boolean isSearchHintEnabled(){
		return true;
	}

	/**
	 * 默认返回 true，子类可重写以改变行为。
	 */
	protected boolean isHistoryEnabled() {
		return true;
	}

	/**
	 * 子类需要返回需要显示的搜索结果View
	 */
	public abstract View createResultView(ViewGroup container);
}
