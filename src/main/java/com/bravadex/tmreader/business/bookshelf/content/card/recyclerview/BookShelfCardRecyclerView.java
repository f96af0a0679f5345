/*
 * A horizontal card shelf that snaps the nearest card to the middle and scales each card by its
 * distance from the middle. The scroll listener recomputes the center, left and right positions on
 * every scroll and redraws scales and progress; when scrolling stops it scrolls the first (or
 * second) child's center to the view's middle. Flings are replaced by a single smooth scroll of
 * about one card. Scales and progress are also refreshed after each layout pass.
 * ItemScrollListener receives center changes and a 0–100 progress toward a neighbour.
 */
package com.bravadex.tmreader.business.bookshelf.content.card.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.business.bookshelf.view.BookShelfItemAnimator;

/**
 * 支持中心缩放的RecyclerView
 */

public class BookShelfCardRecyclerView extends RecyclerView {

    /**
     * Receives center and progress callbacks; may stay null, and every call site checks for that.
     */
    private ItemScrollListener scrollListener;

    /**
     * Adapter positions of the centered card and its neighbours, -1 until the first scroll
     * computes them; left can be -1 and right can pass the last item.
     */
    private int leftPosition = -1;
    private int currentPosition = -1;
    private int rightPosition = -1;

    private CardWrapLinearLayoutManager layoutManager;

    public BookShelfCardRecyclerView(Context context) {
        this(context, null);
    }

    public BookShelfCardRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookShelfCardRecyclerView(Context context, AttributeSet attrs, int
            defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Wires the end padding, the horizontal layout manager, snapping, fling handling and the item
     * animator; all later position math relies on this layout manager.
     */
    private void init() {

        ItemSpacingDecoration itemSpacingDecoration = new ItemSpacingDecoration(
                getContext(), this);
        addItemDecoration(itemSpacingDecoration);

        layoutManager =
                new CardWrapLinearLayoutManager(getContext(),
                        LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);

        addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Snapping only runs once motion has fully stopped, so the smooth scroll started
                // below ends in IDLE again and re-centers at most a few pixels.
                if (newState != SCROLL_STATE_IDLE) {
                    return;
                }
                View first = layoutManager.getChildAt(0);

                if (first == null) {
                    return;
                }

                // Example: width 1000, first child spanning -100..650 has center 275, so dScroll =
                // 500 - 275 = 225 and smoothScrollBy(-225) moves that card's center to 500.
                int center = first.getLeft() + (first.getRight() - first.getLeft()) / 2;

                // A first child whose center is already off the left edge is mostly hidden, so the
                // second child is the one snapped into the middle.
                if (center < 0) {
                    View second = layoutManager.getChildAt(1);
                    center = (second.getLeft() + second.getRight()) / 2;
                }

                int dScroll = getWidth() / 2 - center;

                getScrollX();

                smoothScrollBy(-dScroll, 0);

                updateCurrentPosition();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateCurrentPosition();
                notifyScrollProgress();
            }
        });

        // Replaces the default fling with a one-card smooth scroll; returning true consumes the
        // fling.
        setOnFlingListener(new OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {

                // A fling during an ongoing settle is consumed without starting another scroll.
                if (getScrollState() == SCROLL_STATE_SETTLING) {
                    return true;
                }

                int minSpeed = getMinFlingVelocity();
                if (Math.abs(velocityX) > minSpeed) {

                    // After clamping only the sign of velocityX is read, so the speed does not
                    // change the distance.
                    if (velocityX > 0) {
                        velocityX = Math.min(velocityX, 2500);
                    } else {
                        velocityX = Math.max(velocityX, -2500);
                    }

                    View visibleView = layoutManager.getChildAt(0);

                    if (visibleView == null) {
                        LogUtils.debug("CardRecyclerView", "onFling: visibleView == null");
                        return true;
                    }

                    // Positive velocity scrolls one card forward. Example: width 1000 and first
                    // child spanning -100..650 (center 275, width 750) give 275 + 750 - 500 = 525,
                    // which brings the next card's center, 750 further right, to 500.
                    if (velocityX > 0) {
                        //向左快速滚动
                        int center = visibleView.getLeft() + (visibleView.getRight() - visibleView
                                .getLeft()) / 2;
                        int half = getWidth() / 2;
                        int dScroll = center + visibleView.getWidth() - half;
                        smoothScrollBy(dScroll, 0);
                    } else {
                        // 向右快速滚动
                        int center = visibleView.getLeft() + (visibleView.getRight() - visibleView
                                .getLeft()) / 2;
                        int half = getWidth() / 2;
                        // Negative velocity re-centers the first visible child: center 275 gives
                        // -(500 - 275) = -225.
                        int dScroll = -(half - center);
                        smoothScrollBy(dScroll, 0);
                    }

                    return true;
                }
                // Slower flings return false so RecyclerView's own fling handling runs.
                return false;
            }
        });

        BookShelfItemAnimator itemAnimator = new BookShelfItemAnimator(this);
        itemAnimator.setAddDuration(250);
        itemAnimator.setRemoveDuration(250);
        itemAnimator.setMoveDuration(250);
        itemAnimator.setChangeDuration(250);
        setItemAnimator(itemAnimator);
    }

    /**
     * Rescales visible cards, then reports how far the centered card has moved toward the
     * neighbour on the side it is moving to.
     */
    private void notifyScrollProgress() {

        scaleVisibleItems();

        View currentView = layoutManager.findViewByPosition(currentPosition);
        if (currentView == null) {
            return;
        }

        int center = getWidth() / 2;
        int viewCenterX = getViewCenterX(currentView);
        // A current card left of the middle means content is moving toward the right neighbour.
        // Example: middle 500, current center 400, right center 1150 give 100 * 100 / 750 = 13.
        if (viewCenterX < center) {

            View rightView = layoutManager.findViewByPosition(rightPosition);
            // A missing neighbour view, such as past either end, sends no progress.
            if (rightView == null) {
                return;
            }
            int rightViewCenterX = getViewCenterX(rightView);
            int offsetPixels = center - viewCenterX;
            int rightScrollPixels = rightViewCenterX - viewCenterX;
            //向右滚动
            int progress = (int) (offsetPixels * 100.0f / rightScrollPixels);
            if (scrollListener != null) {
                scrollListener.onScrollProgress(leftPosition, currentPosition, rightPosition,
                        progress, true);
            }

        } else {

            View leftView = layoutManager.findViewByPosition(leftPosition);
            if (leftView == null) {
                return;
            }
            int leftViewCenterX = getViewCenterX(leftView);
            int offsetPixels = viewCenterX - center;
            int leftScrollPixels = viewCenterX - leftViewCenterX;
            //向左滚动
            int progress = (int) (offsetPixels * 100.0f / leftScrollPixels);
            if (scrollListener != null) {
                scrollListener.onScrollProgress(leftPosition, currentPosition, rightPosition,
                        progress, false);
            }

        }

    }

    /**
     * Picks the first visible child whose center is right of the left edge as the centered card
     * and always notifies the listener, even when the positions did not change.
     */
    private void updateCurrentPosition() {

        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();

        int dScroll = 0;
        // Child indices are laid out in adapter order from the first visible position, so counting
        // skipped children gives the offset from first.
        for (int position = 0; position <= (last - first); position++) {
            View child = layoutManager.getChildAt(position);
            if (getViewCenterX(child) > 0) {
                break;
            }
            dScroll++;
        }

        currentPosition = first + dScroll;

        leftPosition = currentPosition - 1;

        rightPosition = currentPosition + 1;

        if (scrollListener != null) {
            scrollListener.onCenterChanged(leftPosition, currentPosition, rightPosition);
        }

    }

    /**
     * Recomputes the scale of every visible card from its current center; first is clamped to 0
     * because findFirstVisibleItemPosition returns -1 when nothing is laid out.
     */
    public void scaleVisibleItems() {
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        if (firstVisibleItemPosition < 0) {
            LogUtils.debug("CardRecyclerView", "onScrolled: firstVisibleItemPosition:" + firstVisibleItemPosition);
        }

        firstVisibleItemPosition = Math.max(0, firstVisibleItemPosition);

        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
            View view = layoutManager.findViewByPosition(i);
            float scale = computeItemScale(getWidth(), view);
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }

    /**
     * Returns 0 for a null view, which updateCurrentPosition treats like an off-screen center.
     */
    private int getViewCenterX(View view) {
        if (view == null) {
            return 0;
        }
        return view.getLeft() + (view.getRight() - view.getLeft()) / 2;
    }

    /**
     * The measured size is taken directly from the spec sizes, whatever their modes, overriding
     * what super measured.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        int widthMode = MeasureSpec.getMode(widthSpec);
        int heightMode = MeasureSpec.getMode(heightSpec);
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);

        LogUtils.debug("CardRecyclerView",
                "onMeasure() called with: widthMode = [" + widthMode + "], heightMode = [" +
                        heightMode + "]");
        LogUtils.debug("CardRecyclerView", "onMeasure() called with: width = [" + width +
                "], height = [" + height + "]");

        setMeasuredDimension(width, height);
    }


    /**
     * Refreshing after layout gives newly laid out cards their scale before any scroll happens.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        notifyScrollProgress();
    }

    /**
     * Skipping super keeps a focused card from triggering RecyclerView's scroll-into-view, which
     * would fight the snapping.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        // 不调用super，忽略子View的焦点请求
    }


    /**
     * Scale falls linearly from 1.0 at the middle to 0.85 at either edge. Example: width 1000,
     * half 500; center 250 gives 250 / 500 * 0.15 + 0.85 = 0.925, center 500 gives 1.0, center 750
     * gives 0.925. Centers outside the view go below 0.85. The view is scaled here as well as the
     * value being returned.
     */
    public static float computeItemScale(int totalScrollWidth, View childView) {

        int center = childView.getLeft() + (childView.getRight() - childView.getLeft()) / 2;

        int half = totalScrollWidth / 2;

        float minScale = 0.85f;

        float scaleRange = 0.15f;

        if (center < half) {
            // 向左移动
            float itemScale = center * 1.0f / half * scaleRange + minScale;

            childView.setScaleX(itemScale);
            childView.setScaleY(itemScale);

            return itemScale;

        } else {

            // 向右移动
            float itemScale = (half * 2 - center) * 1.0f / half * scaleRange + minScale;
            childView.setScaleX(itemScale);
            childView.setScaleY(itemScale);

            return itemScale;
        }
    }

    public void setOnItemScrollChangeListener(ItemScrollListener listener) {
        this.scrollListener = listener;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Jumps by whole cards, taking each card as 75% of the width, which matches the 12.5% end
     * padding on each side. Example: width 1000, current 2, target 5 scrolls 3 * 750 = 2250
     * pixels. Before a center is known (-1) it does not move, and any exception from scrollBy is
     * swallowed.
     */
    @Override
    public void scrollToPosition(int position) {
        float scale = 0.75f;
        int itemWidth = (int) (getWidth() * scale);

        int dValue = currentPosition == -1 ? 0 : (position - currentPosition);

        int dScroll = dValue * itemWidth;

        try {
            scrollBy(dScroll, 0);
        } catch (Exception ignored) {
        }
    }

    /**
     * Same card arithmetic as scrollToPosition but animated; used when a tap targets a card that
     * is not centered.
     */
    public void smoothScrollToItem(final int position) {
        float scale = 0.75f;
        int itemWidth = (int) (getWidth() * scale);

        int dValue = currentPosition == -1 ? 0 : (position - currentPosition);

        int dScroll = dValue * itemWidth;

        try {
            smoothScrollBy(dScroll, 0);
        } catch (Exception ignored) {
        }
    }

    public interface ItemScrollListener {
        /**
         * 滚动时更新中间Item后回调该方法。
         * @param leftPosition 左边Item索引
         * @param centerPosition 中间Item索引
         * @param rightPosition 右边Item索引
         */
        void onCenterChanged(int leftPosition, int centerPosition, int rightPosition);

        /**
         * Progress is 0–100 toward the neighbour; rightToLeft is true when the centered card sits
         * left of the middle and the right neighbour is approaching.
         */
        void onScrollProgress(int left, int center, int right, int progress, boolean
                rightToLeft);
    }

}
