package com.bravadex.tmreader.ui.image.browser.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.bravadex.android.ui.common.viewpager.AbstractPagerAdapterImpl;

/**
 * ImageViewTouch control in the condition of the viewpager scroller judgment
 */
public class ImageViewTouchViewPager extends ViewPager {
    private PageChangeListener pageChangeListener;
    private AbstractPagerAdapterImpl pagerAdapter;

    public ImageViewTouchViewPager(Context context) {
        super(context);
        init(context);
    }

    public ImageViewTouchViewPager(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    private void init(Context context) {
        pageChangeListener = new PageChangeListener();
        addOnPageChangeListener(pageChangeListener);

    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Only AbstractPagerAdapterImpl adapters are kept, because the settle handler needs
        // getView to reach the page that was left. Other adapter types leave pagerAdapter
        // unchanged.
        if (adapter instanceof AbstractPagerAdapterImpl) {
            pagerAdapter = (AbstractPagerAdapterImpl) adapter;
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
        // Syncs the tracked page with a programmatic jump, so the settle that follows does not
        // zoom any page.
        if (pageChangeListener != null) {
            pageChangeListener.setCurrentPosition(item);
        }
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Image pages decide first whether a drag should pan the image. dx is passed as
        // canScroll's direction, negative for leftward.
        if (v instanceof ImageViewTouch) {
            return ((ImageViewTouch) v).canScroll(dx);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    private class PageChangeListener extends SimpleOnPageChangeListener {
        private int currentPosition = 0;

        public void setCurrentPosition(int position) {
            this.currentPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {

            // When a swipe settles on a new page, the page that was left is zoomed back to 1 over
            // 100 ms.
            case ViewPager.SCROLL_STATE_SETTLING:
                if (currentPosition != getCurrentItem()) {
                    if (pagerAdapter != null) {
                        View view = pagerAdapter.getView(currentPosition);
                        if (view instanceof ImageBrowseView) {
                            ImageBrowseView innerView = (ImageBrowseView) view;
                            innerView.zoomTo(1.0f, 100);
                        }
                    }
                    // The settled page becomes the one reset on the next page change.
                    currentPosition = getCurrentItem();
                }
                break;
            default:
                break;
            }

        }
    }
}
