/*
 * Keeps a tab bar, a drawable indicator and a ViewPager in step. setTabAdapter and setAdapter only
 * store or pass on their inputs; build then wires everything together, so both must be called
 * before it. build binds the indicator to the pager. It also sizes the indicator from each tab's
 * on-screen bounds and routes page events from the indicator to tab selection and the optional
 * listener. Tab taps turn the pager. The tabs are refreshed with the bar's colour list, and a
 * posted call selects the tab of the current page.
 */
package com.bravadex.android.ui.common.viewpager;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bravadex.android.ui.R;

/**
 * A tab bar over a pager. The tabs, the indicator under the selected tab and the pager follow
 * each other: tapping a tab turns the pager, turning the pager selects the tab.
 */
public class TabViewPager extends LinearLayout {

    public interface TabChangeListener {

        void onPageSelected(int page);

        void onPageScrollStateChanged(int state);
    }

    private final View tabBarContainer;
    private final PagerTabBar tabBar;
    private final DrawablePageIndicator indicator;
    private final ViewPager viewPager;
    private PagerAdapter adapter;
    /**
     * Read only in build, where it becomes the indicator's starting page.
     */
    private int initialPosition;
    private TabChangeListener tabChangeListener;

    public TabViewPager(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.common_ui_viewpager_tab_layout, this, true);
        tabBarContainer = findViewById(R.id.pager_tab_bar_container);
        tabBar = (PagerTabBar) findViewById(R.id.pager_tab_bar);
        indicator = (DrawablePageIndicator) findViewById(R.id.pager_tab_bar_indicator);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    public void setTabAdapter(PagerTabBar.TabAdapter tabAdapter) {
        tabBar.setAdapter(tabAdapter);
    }

    /**
     * Takes effect in {@link #build()}.
     */
    public void setAdapter(PagerAdapter adapter, int initialPosition) {
        // Both values are only stored. A later change reaches the pager only if build runs again.
        this.adapter = adapter;
        this.initialPosition = initialPosition;
    }

    public void setTabChangeListener(TabChangeListener listener) {
        tabChangeListener = listener;
    }

    /**
     * Joins the tabs, the indicator and the pager and shows the initial page.
     */
    public void build() {
        viewPager.setAdapter(adapter);
        indicator.bindViewPager(viewPager, initialPosition);
        indicator.setIndicatorSizeListener(new DrawablePageIndicator.IndicatorSizeProvider() {
            @Override
            public Rect getItemBounds(int position) {
                // With no tab view at this position, an empty rect is returned.
                View tab = tabBar.getTabView(position);
                if (tab == null) {
                    return new Rect();
                }
                // The position is corrected for the bar's scroll. A tab at 300 in a bar scrolled
                // by 120 gives an indicator from 180 to 180 plus the tab width.
                int left = tab.getLeft() - tabBar.getScrollX();
                return new Rect(left, 0, left + tab.getWidth(), indicator.getHeight());
            }
        });
        // Page events come from the indicator, which was bound to the pager above. A selected page
        // selects its tab, then the listener hears of it.
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabBar.selectTab(position);
                if (tabChangeListener != null) {
                    tabChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (tabChangeListener != null) {
                    tabChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        tabBar.setOnTabSelectedListener(new PagerTabBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(PagerTabBar tabbar, int position) {
                // A tapped tab turns the pager to its page.
                viewPager.setCurrentItem(position);
            }
        });
        // The tab text colours are set before refreshTabs runs.
        tabBar.setTabTextColor(getResources().getColorStateList(R.color.common_ui_cl_tab_item_color));
        tabBar.refreshTabs();
        // The selection is posted, so it runs after build returns rather than during it.
        tabBar.post(new Runnable() {
            @Override
            public void run() {
                tabBar.selectTab(viewPager.getCurrentItem());
            }
        });
    }

    public void setTabBarHeight(int height) {
        // The existing layout params are changed in place, and requestLayout makes the new height
        // take effect.
        tabBarContainer.getLayoutParams().height = height;
        tabBarContainer.requestLayout();
    }

    public void setTabBarContainerBackground(int resId) {
        tabBarContainer.setBackgroundResource(resId);
    }
}
