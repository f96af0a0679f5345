/*
 * Pages through introduction views in a full-frame ViewPager with a dot indicator. init inflates
 * the layout, attaches the adapter and ties the indicator to the pager so it follows page changes.
 * Callers pass ready-made page views to setPages. The inner adapter keeps its own list and adds or
 * removes those same view instances as the pager asks, so each page is built once by the caller
 * and reused.
 */
package com.bravadex.tmreader.business.splash.introduction;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravadex.android.ui.common.viewpager.PointPageIndicator;
import com.melnetro.android.main.R;

import java.util.ArrayList;
import java.util.List;

public class IntroductionGuideView extends FrameLayout {
    private ViewPager mViewPager;
    private PointPageIndicator pageIndicator;
    private GuidePagerAdapter adapter;

    public IntroductionGuideView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_introduction_layout, this);
        mViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        pageIndicator = (PointPageIndicator) findViewById(R.id.guide_viewpager_indicator);
        adapter = new GuidePagerAdapter();
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(pageIndicator);
        pageIndicator.setViewPager(mViewPager);
    }

    public IntroductionGuideView setPages(List<View> pages) {
        adapter.setData(pages);
        // pages must be non-null here; the indicator gets one dot per page.
        pageIndicator.setPointCount(pages.size());
        return this;
    }

    public IntroductionGuideView setIndicatorVisible(boolean visible) {
        pageIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }


    private static class GuidePagerAdapter extends PagerAdapter {

        private List<View> pages = new ArrayList<>();

        /**
         * A null list leaves the current pages as they are; otherwise the list is replaced and the
         * pager is told to refresh.
         */
        public void setData(List<View> children) {
            if (children != null) {
                pages.clear();
                pages.addAll(children);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check
            // matches a view to its item.
            return view == object;
        }
    }

}
