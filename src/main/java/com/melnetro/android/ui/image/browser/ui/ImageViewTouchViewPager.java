/*
 * Keeps a ViewPager of image pages in step with their zoom: when a drag settles onto a different
 * page than the one last recorded, the page view shown before is fetched from the adapter and
 * zoomed back to 1.0. The page-change listener is registered in both constructors and holds that
 * recorded position; setCurrentItem overwrites it, so a programmatic jump never resets the old
 * page. canScroll lets children implementing ScrollableChild decide whether they take a horizontal
 * drag.
 */
package com.melnetro.android.ui.image.browser.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.melnetro.android.ui.viewpager.PagerAdapterImpl;

public class ImageViewTouchViewPager extends ViewPager{
    private PageChangeListener pageChangeListener;
    private PagerAdapterImpl adapter;

    public ImageViewTouchViewPager(Context context){
        super(context);
        init(context);
    }

    public ImageViewTouchViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        this.pageChangeListener = new PageChangeListener();
        this.addOnPageChangeListener(this.pageChangeListener);
    }

    @Override
    public void setAdapter(PagerAdapter adapter){
        super.setAdapter(adapter);
        // Only a PagerAdapterImpl is kept, because the reset needs its getItemView lookup; with
        // any other adapter type the field is not assigned.
        if(adapter instanceof PagerAdapterImpl){
            this.adapter = (PagerAdapterImpl) adapter;
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll){
        super.setCurrentItem(item, smoothScroll);
        // The null check covers calls that arrive before init has created the listener.
        if(pageChangeListener != null){
            pageChangeListener.setPosition(item);
        }
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y){
        // ViewPager asks this before taking a drag for itself; a ScrollableChild answers from dx
        // alone, and checkV and the coordinates are not used for it.
        if(v instanceof ScrollableChild){
            return ((ScrollableChild) v).canScrollBy(dx);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    private class PageChangeListener extends SimpleOnPageChangeListener{

        /**
         * Starts at 0, the page a new ViewPager shows first.
         */
        private int position = 0;

        public void setPosition(int position){
            this.position = position;
        }

        @Override
        public void onPageScrollStateChanged(int state){
            if(ViewPager.SCROLL_STATE_SETTLING == state){
                // 页面开始归位时，重置之前的view，防止view切换时产生多个view同时在操作的情况
                if(this.position != getCurrentItem()){
                    if(adapter != null){
                        View lastView = adapter.getItemView(position);
                        if(lastView instanceof ImagePageView){
                            // 重置上一个view
                            ((ImagePageView) lastView).zoomTo(1.0f, 100.0f);
                        }
                    }

                    // position表示当前的位置
                    position = getCurrentItem();
                }
            }
        }
    }
}
