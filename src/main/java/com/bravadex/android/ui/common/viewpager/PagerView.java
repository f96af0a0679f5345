/*
 * Inflates a pager and a point indicator into this frame and gives the indicator its normal and
 * selected point shapes. Setting an adapter binds both views, and notifyDataSetChanged refreshes
 * the adapter and redraws the points.
 */
package com.bravadex.android.ui.common.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.bravadex.android.ui.R;

/**
 * A pager with a row of points under it that marks the current page.
 */
public class PagerView extends FrameLayout {

    private final ViewPager viewPager;
    private final PointPageIndicator indicator;

    public PagerView(Context context) {
        super(context);
        // With attachToRoot true, the inflated views become children of this frame, so
        // findViewById finds them below.
        LayoutInflater.from(context).inflate(R.layout.common_ui_slide_pager_layout, this, true);
        viewPager = (ViewPager) findViewById(R.id.slide_view_pager);
        indicator = (PointPageIndicator) findViewById(R.id.slide_page_indicator);
        indicator.setPointDrawable(R.drawable.common_ui_icon_indicator_normal_shape,
                R.drawable.common_ui_icon_indicator_select_shape);
    }

    public void setPagerAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        // The indicator is bound after the adapter is set, so the pager already holds its pages
        // when the indicator attaches.
        indicator.setViewPager(viewPager);
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
    }

    public void notifyDataSetChanged() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The indicator is redrawn even when the pager has no adapter.
        indicator.invalidate();
    }
}
