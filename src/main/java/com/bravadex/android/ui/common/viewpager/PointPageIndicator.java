/*
 * A dot-per-page indicator view. It draws one drawable for each page and a separate drawable for
 * the current page, in a left-to-right row with fixed spacing, placed by gravity and centered
 * vertically. The page count comes from setPointCount or, once a ViewPager is bound, from the
 * pager's adapter on every draw. Binding makes this view the pager's page-change listener. It
 * moves the selected dot when a page is selected and forwards all three callbacks to an optional
 * listener set by the caller.
 */
package com.bravadex.android.ui.common.viewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.bravadex.android.utils.CommonUtils;

@SuppressLint("RtlHardcoded")
public class PointPageIndicator extends View implements PageIndicator {

    private Drawable normalDrawable = null;
    private Drawable selectedDrawable = null;
    
    /**
     * These rects are reused for every dot and repositioned with offsetTo, so between draws only
     * their width and height carry meaning.
     */
    private Rect normalBounds = new Rect();
    private Rect selectedBounds = new Rect();
    
    private int dotSpacing = 0;
    
    private int currentPage = 0;
    private int pageCount = 0;
    
    /**
     * onDraw handles only START, CENTER and END; any other value leaves the row at x 0, the same
     * as START.
     */
    private int gravity = Gravity.CENTER;
    
    public PointPageIndicator(Context context) {
        super(context);
        
        init(context);
    }
    
    public PointPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init(context);
    }
    
    public PointPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        init(context);
    }
    
    private void init(Context context) {
        // The size is set before the drawables because a BitmapDrawable would replace it.
        // ColorDrawables do not, so the 6dp size stays.
        setPointSize(CommonUtils.dip2px(context, 6));
        setPointSpacing(CommonUtils.dip2px(context, 8));
        setDrawables(new ColorDrawable(0xFFFFFFFF), new ColorDrawable(0xFFFF0000));
    }
    
    /**
     * Does not invalidate; the new gravity shows on the next draw.
     */
    public void setGravity (int gravity) {
        this.gravity = gravity;
    }
    
    /**
     * Does not invalidate, and a bound pager overwrites this count in onDraw.
     */
    public PointPageIndicator setPointCount(int count) {
        this.pageCount = count;
        return this;
    }
    
    public PointPageIndicator setPointSpacing (int spacing) {
        this.dotSpacing = spacing;
        return this;
    }
    
    /**
     * A page outside 0 to count-1 leaves every dot drawn with the normal drawable.
     */
    public PointPageIndicator setSelectedPoint(int page) {
        this.currentPage = page;
        invalidate();
        return this;
    }

    /**
     * Sets both dots to the same square. A later setDrawables with bitmaps replaces the size with
     * their intrinsic dimensions.
     */
    public PointPageIndicator setPointSize(int size) {
        this.normalBounds.set(0, 0, size, size);
        this.selectedBounds.set(0, 0, size, size);
        return this;
    }
    
    public PointPageIndicator setPointDrawable (int normal, int selected) {
        Resources res = getResources();
        return setDrawables(res.getDrawable(normal), res.getDrawable(selected));
    }
    
    public PointPageIndicator setDrawables (Drawable normal, Drawable selected) {
        this.normalDrawable = normal;
        this.selectedDrawable = selected;
        
        // Only bitmaps bring their own size; any other drawable keeps the current point size.
        if (normalDrawable instanceof BitmapDrawable)
            this.normalBounds.set(0, 0, normalDrawable.getIntrinsicWidth(), normalDrawable.getIntrinsicHeight());
        
        if (selectedDrawable instanceof BitmapDrawable)
            this.selectedBounds.set(0, 0, selectedDrawable.getIntrinsicWidth(), selectedDrawable.getIntrinsicHeight());
        
        return this;
    }
    
    @Override
    protected void onDraw (Canvas canvas) {
        super.onDraw(canvas);

		// A bound pager overrides setPointCount on every draw.
		if (mViewPager != null) {
			pageCount = mViewPager.getAdapter().getCount();
		}
        if (pageCount > 0) {
            final int count = this.pageCount;
            final int spacing = this.dotSpacing;
            
            final int height = this.getHeight();
            // Horizontal padding shrinks the width used for centering. The row itself still starts
            // from x 0.
            final int width = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        
            final int page = this.currentPage;
            
            final Rect normalBounds = this.normalBounds;
            final Rect selectedBounds = this.selectedBounds;
            
            final Drawable normalDrawable = this.normalDrawable;
            final Drawable selectedDrawable = this.selectedDrawable;
            
            int x = 0;
            int y = 0;
            
            if (gravity == Gravity.START) {
                // do nothing
            } else if (gravity == Gravity.CENTER) {
                // Example: count 5, spacing 16, dots 12px, width 300. The row spans
                // 4*16+4*12+12=124, so x=(300-124)/2=88.
                x = (width - ((count - 1) * spacing + normalBounds.width() * (count - 1) + selectedBounds.width())) / 2;
            } else if (gravity == Gravity.END) {
                x = (width - ((count - 1) * spacing + normalBounds.width() * (count - 1) + selectedBounds.width()));
            }
            
            // x advances even when a drawable is null, so a missing drawable leaves its gap in
            // place.
            for (int i=0; i<count; i++) {
                if (i == page) {
                    if (selectedDrawable != null) {
                        // Each dot is centered vertically on its own height, so differently sized
                        // selected and normal dots share one center line.
                        y = (height - selectedBounds.height()) / 2;
                        selectedBounds.offsetTo(x, y);
                        selectedDrawable.setBounds(selectedBounds);
                        selectedDrawable.draw(canvas);
                    }
                    x += selectedBounds.width() + spacing;
                } else {
                    if (normalDrawable != null) {
                        y = (height - normalBounds.height()) / 2;
                        normalBounds.offsetTo(x, y);
                        normalDrawable.setBounds(normalBounds);
                        normalDrawable.draw(canvas);
                    }
                    x += normalBounds.width() + spacing;
                }
            }
        }
    }

    /**
     * The caller's listener, which receives every pager callback after this view has handled it.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }
    
    @Override
    public void onPageSelected(int position) {
        // Reads the pager's current item instead of the position argument, then forwards the
        // original position unchanged.
        setCurrentItem(mViewPager.getCurrentItem());
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }
    
    private ViewPager mViewPager;
    
    public void setViewPager(ViewPager viewPager) {
        bindViewPager(viewPager, 0);
    }
    
    /**
     * The pager's previous listener is replaced by this view. Callers who need pager callbacks
     * should register through setOnPageChangeListener here.
     */
    public void bindViewPager(ViewPager viewPager, int initialPosition) {
        mViewPager = viewPager;
        if (mViewPager != null) {
            mViewPager.setOnPageChangeListener(null);
        }
        mViewPager.setOnPageChangeListener(this);
        setCurrentItem(initialPosition);
        // Redraws so the new page count is read from the pager's adapter.
        invalidate();
    }
    
    public void setCurrentItem(int item) {
        setSelectedPoint(item);
    }

    /**
     * Receives callbacks only after a pager has been bound; this setter alone registers nothing
     * with the pager.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }



}
