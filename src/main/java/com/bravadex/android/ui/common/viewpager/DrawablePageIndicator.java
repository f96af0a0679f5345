package com.bravadex.android.ui.common.viewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.bravadex.android.ui.R;

/**
 * A {@link PageIndicator} which displays current page by a background
 * {@link Drawable}. The three major attributes of this {@link PageIndicator}
 * are below:
 * <ul>
 * <li>Background Drawable (which can be set by
 * {@link #setBackgroundDrawable(Drawable)})</li>
 * <li>Indicator Drawable (which can be set by
 * {@link #setIndicatorDrawable(Drawable)})</li>
 * <li>Indicator size and position: decides where the indicator drawable is
 * drawn over the background.</li>
 * </ul>
 * There are two ways to decide the indicator size and position:
 * <ul>
 * <li>By default, the indicator width is the view width divided by the page
 * count, and the indicators don't have any space (or margin) between each
 * other.</li>
 * <li>A {@link IndicatorSizeProvider} can be set to provide the bounds of
 * each item, so the indicator can be positioned on them. This is useful when
 * the size of each item is different. It is set by
 * {@link #setIndicatorSizeListener(IndicatorSizeProvider)}.</li>
 * </ul>
 * A typical xml file defining a {@link DrawablePageIndicator} is follows:
 *
 * <pre>
 * &lt;com.melnetro.android.ui.viewpager.DrawablePageIndicator
 *         android:id="@+id/indicator"
 *         android:layout_width="match_parent"
 *         android:layout_height="match_parent"
 *         android:background=&quot;@drawable/indicator_bg&quot;
 * 		   android:src=&quot;@drawable/indicator&quot; /&gt;
 * </pre>
 */
@SuppressLint("ClickableViewAccessibility")
public class DrawablePageIndicator extends View implements PageIndicator {

    /**
     * This interface provides the bounds of each item on the viewing pager,
     * in pixels, used to position the indicator.
     */
    public interface IndicatorSizeProvider {
        /**
         * Gets the bounds for the i-th item.
         *
         * @param position item index
         * @return The bound of the item.
         */
        public Rect getItemBounds(int position);
    }

    private ViewPager mViewPager;

    // -------------------- backgrounds --------------------

    private Drawable indicatorDrawable;

    private IndicatorSizeProvider sizeProvider;

    // -------------------- Offset --------------------

    private float offsetStart; // Start offset horizontally.

    private float offsetEnd; // End offset horizontally.

    // ------------------- horizontal shadow -------------

    private float shadowLeft;

    private float shadowRight;

    // ------------------- Page change --------------------

    private ViewPager.OnPageChangeListener pageChangeListener;

    private int scrollState;

    private int currentPage;

    private float pageOffset;

    // ---------------- drag --------------
    private boolean dragging;

    private int touchSlop;

    private float lastMotionX = -1;

    private int activePointerId = -1;

    public DrawablePageIndicator(Context context) {
        this(context, null);
    }

    public DrawablePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vpiDrawablePageIndicatorStyle);
    }

    public DrawablePageIndicator(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor no attributes are read and indicatorDrawable stays null. onDraw
        // still returns early there because no pager is bound.
        if (isInEditMode())
            return;

        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.DrawablePageIndicator, defStyle, 0);

        // Background drawable
        Drawable background = ta
                .getDrawable(R.styleable.DrawablePageIndicator_android_background);
        if (background != null)
            setBackgroundDrawable(background);

        // Shadow offsets
        shadowLeft = ta.getDimension(
                R.styleable.DrawablePageIndicator_shadow_left, 0);
        shadowRight = ta.getDimension(
                R.styleable.DrawablePageIndicator_shadow_right, 0);

        // Indicator drawable
        indicatorDrawable = ta
                .getDrawable(R.styleable.DrawablePageIndicator_android_src);
        // Falls back to a plain white indicator when no src is given.
        if (indicatorDrawable == null)
            indicatorDrawable = new ColorDrawable(Color.WHITE);

        ta.recycle();

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    }

    /**
     * Sets the indicator drawable.
     *
     * @param indicatorDrawable Drawable to draw as the indicator.
     */
    public void setIndicatorDrawable(Drawable indicatorDrawable) {
        this.indicatorDrawable = indicatorDrawable;
    }

    /**
     * Sets the horizontal offset to draw the indicators.
     *
     * @param offsetStart Offset of the start side (left side for horizontal pager)
     *                    to draw the indicator.
     * @param offsetEnd   Offset of the end side (right side for horizontal pager)
     *                    to draw the indicator.
     */
    public void setDrawOffsets(float offsetStart, float offsetEnd) {
        this.offsetStart = offsetStart;
        this.offsetEnd = offsetEnd;
    }

    /**
     * Draw the indicators at the specified position.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mViewPager == null)
            return;
        // The adapter was checked when the pager was bound. With zero pages nothing is drawn.
        final int count = mViewPager.getAdapter().getCount();
        if (count == 0)
            return;

        // Calculate views bounds
        if (currentPage >= count) {
            // After the data shrinks, the page is clamped to the last one. This frame draws
            // nothing, and setCurrentItem invalidates for the next frame.
            setCurrentItem(count - 1);
            return;
        }

        final int paddingTop = getPaddingTop();
        // This is the bottom edge in pixels, not a padding size.
        final int paddingBottom = getHeight() - getPaddingBottom();
        float left, right;
        if (sizeProvider != null) {
            Rect bounds = sizeProvider.getItemBounds(currentPage);
            float width = bounds.width();
            // The indicator slides by pageOffset times the current item's width. For example,
            // bounds left 100, width 80 and offset 0.5 give 140 to 220.
            left = bounds.left + pageOffset * width;
            right = left + width;
        } else {
            // Default bounds for each page
            final float pageWidth = getWidth() / (count * 1.0f);
            // For example, width 300 with 3 pages gives a pageWidth of 100. Page 1 at offset 0.25
            // then draws from 125 to 225.
            left = (currentPage + pageOffset) * pageWidth;
            right = pageWidth + left;
        }

        // Shadows widen the drawn bounds outward, while the offsets pull them inward.
        indicatorDrawable.setBounds((int) (left - shadowLeft + offsetStart),
                paddingTop, (int) (right + shadowRight - offsetEnd),
                paddingBottom);
        indicatorDrawable.draw(canvas);
    }

    /**
     * <p>
     * Events handling: : <br>
     * 1. {@link MotionEvent#ACTION_DOWN}: reset {@link #activePointerId} and
     * {@link #lastMotionX} for following dragging.<br>
     * 2. {@link MotionEvent#ACTION_MOVE}: drag for controlling viewpager
     * directly.<br>
     * 3. {@link MotionEvent#ACTION_UP}: if the user is dragging, just reset
     * state, or jump to the position.<br>
     * 4. {@link MotionEvent#ACTION_CANCEL}: reset to default state.<br>
     * </p>
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (super.onTouchEvent(ev)) {
            return true;
        }
        if ((mViewPager == null)
                || (mViewPager.getAdapter().getCount() == 0)) {
            return false;
        }

        // The mask strips the pointer index bits so that pointer down and pointer up events match
        // the cases below.
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                lastMotionX = ev.getX();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int activePointerIndex = MotionEventCompat.findPointerIndex(ev,
                        activePointerId);
                final float x = MotionEventCompat.getX(ev, activePointerIndex);
                final float deltaX = x - lastMotionX;
                // A drag starts only once movement exceeds the touch slop. Until then an up event
                // is treated as a tap.
                if (!dragging && Math.abs(deltaX) > touchSlop) {
                    dragging = true;
                }

                if (dragging) {
                    // lastMotionX only advances while dragging, so the slop is measured from the
                    // down point.
                    lastMotionX = x;
                    if (mViewPager.isFakeDragging() || mViewPager.beginFakeDrag()) {
                        mViewPager.fakeDragBy(deltaX);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (!dragging && action != MotionEvent.ACTION_CANCEL) {
                    final int count = mViewPager.getAdapter().getCount();
                    final int width = getWidth();
                    // A tap picks the page under the finger. For example, width 300 with 3 pages
                    // gives a step of 100, so x 250 selects page 2. Jumping to another page breaks
                    // out before the reset below.
                    final int step = width / count;
                    int page = (int) (ev.getX() / step);
                    if (sizeProvider != null) {
                        // With a size provider, the page is the item whose bounds hold the tap.
                        page = currentPage;
                        for (int i = 0; i < count; i++) {
                            final Rect bounds = sizeProvider.getItemBounds(i);
                            if (ev.getX() >= bounds.left && ev.getX() < bounds.right) {
                                page = i;
                                break;
                            }
                        }
                    }
                    if (page != currentPage) {
                        mViewPager.setCurrentItem(page);
                        break;
                    }
                }
                dragging = false;
                activePointerId = -1;
                if (mViewPager.isFakeDragging())
                    mViewPager.endFakeDrag();
                break;
            }

            case MotionEventCompat.ACTION_POINTER_DOWN: {
                final int index = MotionEventCompat.getActionIndex(ev);
                final float x = MotionEventCompat.getX(ev, index);
                // The newest pointer becomes the active one, and dragging continues from its x.
                lastMotionX = x;
                activePointerId = MotionEventCompat.getPointerId(ev, index);
                break;
            }
            case MotionEventCompat.ACTION_POINTER_UP:
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                if (pointerId == activePointerId) {
                    // When the active pointer lifts, tracking passes to the other of the first two
                    // pointers. lastMotionX is reloaded so the next delta does not jump.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
                }
                lastMotionX = MotionEventCompat.getX(ev, MotionEventCompat.findPointerIndex(ev,
                        activePointerId));
                break;
        }
        // Once a pager with pages is bound, every event is consumed so that the following move and
        // up events arrive here.
        return true;
    }

    public void setViewPager(ViewPager viewPager) {
        // Binding the same pager again does nothing. The pager's page change listener becomes this
        // view, and other listeners must go through setOnPageChangeListener here.
        if (mViewPager == viewPager) {
            return;
        }
        if (mViewPager != null) {
            // If we already have a ViewPager, clear out the old listeners
            mViewPager.setOnPageChangeListener(null);
        }
        // The pager must already have an adapter, because drawing and touch handling read its
        // count.
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException(
                    "ViewPager does not have adapter instance.");
        }

        mViewPager = viewPager;
        mViewPager.setOnPageChangeListener(this);
        invalidate();
    }

    public void bindViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    public void setCurrentItem(int item) {
        // Requires a bound pager. The indicator position is set directly, without a scroll offset.
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mViewPager.setCurrentItem(item, false);
        currentPage = item;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;

        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // While scrolling, the page and offset follow the pager so the indicator slides along.
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();

        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset,
                    positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Applied only when idle, since during a scroll onPageScrolled already drives the position
        // and this would make it jump early.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            pageOffset = 0;
            invalidate();
        }

        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * Sets the indicator size provider, which can help the viewing pager to
     * position correctly within an arbitrary layout.
     *
     * @param sizeProvider The indicator size listener.
     * @see IndicatorSizeProvider
     */
    public void setIndicatorSizeListener(IndicatorSizeProvider sizeProvider) {
        this.sizeProvider = sizeProvider;
    }
}
