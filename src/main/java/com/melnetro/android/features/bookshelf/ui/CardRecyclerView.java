/*
 * A horizontal card carousel. While scrolling, every visible child is scaled by its distance from
 * the middle, the centre adapter position is recomputed, and the percentage moved toward the next
 * or previous card is reported to an ItemScrollListener. When scrolling goes idle, a smooth scroll
 * brings the nearest qualifying child to the middle. A fast fling is replaced by a single
 * smoothScrollBy computed from the first attached child. ch and getCurrentPosition both work from
 * centerPosition minus one.
 */
package com.melnetro.android.features.bookshelf.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.bravadex.android.utils.Logger;

public class CardRecyclerView extends RecyclerView {

  /**
   * All three are set together by updateCenterPosition and stay -1 until it first runs. prev and
   * next are always centre minus and plus one, even past the ends of the adapter.
   */
  private int prevPosition = -1;
  private int centerPosition = -1;
  private int nextPosition = -1;
  private LinearLayoutManager layoutManager;
  private ItemScrollListener scrollChangeListener;

  public CardRecyclerView(Context context) {
    super(context);
    init();
  }

  public CardRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public CardRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    // Kept in a field because the scroll and fling code read child positions through it.
    layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    setLayoutManager(layoutManager);
    addOnScrollListener(new OnScrollListener() {

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          // Index 1 is the second attached child, not an adapter position.
          View child = layoutManager.getChildAt(1);
          if (child != null) {
            int left = child.getLeft();
            int width = child.getRight() - child.getLeft();
            int centerX = left + width / 2;

            // If the second child's centre has scrolled past the left edge, the third child is
            // centred instead.
            if (centerX < 0) {
              child = layoutManager.getChildAt(2);
              left = child.getLeft();
              centerX = (child.getRight() + left) / 2;
            }

            int width1 = getWidth();
            // For example, width 1080 and centerX 700 give i = -160, and scrolling by 160 moves
            // that child's centre to 540.
            int i = width1 / 2 - centerX;
            int scrollX = getScrollX();
            smoothScrollBy(-i, 0);
            // Runs at once with the current layout, before the smooth scroll has finished.
            updateCenterPosition();
          }
        }
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        if (firstVisibleItemPosition < 0) {
          Logger.d("CardRecyclerView", "onScrolled: firstVisibleItemPosition:" + firstVisibleItemPosition);
        }

        // findFirstVisibleItemPosition returns -1 when nothing is visible, so the loop starts at 0
        // at the lowest.
        for (int i = Math.max(0, firstVisibleItemPosition); i <= lastVisibleItemPosition; i++) {
          View child = layoutManager.findViewByPosition(i);
          float scale = computeScale(getWidth(), child);
          child.setScaleX(scale);
          child.setScaleY(scale);
        }

        updateCenterPosition();

        View centerView = layoutManager.findViewByPosition(centerPosition);
        //小于一半的时候
        if (centerView != null) {
          int center = getWidth() / 2;
          int viewCenter = getViewCenter(centerView);
          // For example, a middle of 540, a centre card at 400 and the next card at 900 give
          // (140)*100/500 = 28 percent toward the next card.
          if (viewCenter < center) {
            View child = layoutManager.findViewByPosition(nextPosition);
            if (child != null) {
              int newViewCenter = getViewCenter(child);
              int percent = (int) ((center - viewCenter) * 100F / (newViewCenter - viewCenter));
              if (scrollChangeListener != null)
                scrollChangeListener.onItemScrolled(prevPosition, centerPosition, nextPosition, percent, true);
            }
          } else {
            View child = layoutManager.findViewByPosition(prevPosition);
            if (child != null) {
              int newViewCenter = getViewCenter(child);
              int percent = (int) ((viewCenter - center) * 100F / (viewCenter - newViewCenter));
              if (scrollChangeListener != null)
                scrollChangeListener.onItemScrolled(prevPosition, centerPosition, nextPosition, percent, false);
            }
          }
        }
      }

      // Counts attached children from the first visible one, skipping view type 3 and any child
      // whose centre is at or left of 0, and stops at the first child whose centre is past 0. For
      // example, first=4 and centres -20 then 300 give centre 5, prev 4 and next 6. It notifies
      // onCenterChanged on every call, even when nothing changed.
      private void updateCenterPosition() {
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        int cnt = 0;
        for (int i = 0; i <= lastVisibleItemPosition - firstVisibleItemPosition; i++) {
          View child = layoutManager.getChildAt(i);
          int itemType = getAdapter().getItemViewType(firstVisibleItemPosition + i);

          if (itemType == 3) {
            cnt += 1;
            continue;
          }

          if (getViewCenter(child) > 0) {
            break;
          } else {
            cnt += 1;
          }
        }

        cnt = cnt + firstVisibleItemPosition;

        centerPosition = cnt;
        prevPosition = centerPosition - 1;
        nextPosition = centerPosition + 1;

        if (scrollChangeListener != null)
          scrollChangeListener.onCenterChanged(prevPosition, centerPosition, nextPosition);
      }
    });

    setOnFlingListener(new OnFlingListener() {
      @Override
      public boolean onFling(int velocityX, int velocityY) {
        // A fling that arrives while already settling is consumed, so no second motion starts.
        if (getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
          return true;
        }
        final int minFlingVelocity = getMinFlingVelocity();
        if (Math.abs(velocityX) > minFlingVelocity) {
          if (velocityX > 0) {
            velocityX = Math.min(velocityX, 2500);
          } else {
            velocityX = Math.max(velocityX, -2500);
          }

          View view = layoutManager.getChildAt(0);
          if (view == null) {
            Logger.d("CardRecyclerView", "onFling: visibleView == null");
            return true;
          }

          // After the clamp, only the sign of the velocity decides the direction.
          if (velocityX > 0) {
            int itemLoc = view.getLeft() + (view.getRight() - view.getLeft()) / 2;
            int screenCenter = getWidth() / 2;
            // For example, a first child at left 0 and width 400 with a middle of 540 gives 200 +
            // 400 - 540 = 60, a scroll 60 to the right.
            int distance = itemLoc + view.getWidth() - screenCenter;
            smoothScrollBy(distance, 0);
          } else {
            int itemLoc = view.getLeft() + (view.getRight() - view.getLeft()) / 2;
            int screenCenter = getWidth() / 2;
            // For example, 540 - 200 = 340 gives a scroll 340 to the left, bringing the first
            // child's centre to the middle.
            int distance = screenCenter - itemLoc;
            smoothScrollBy(-distance, 0);
          }

          return true;
        }
        // Slower flings return false, so RecyclerView handles them in its default way.
        return false;
      }
    });
    // The remove and move durations, plus the l and n calls, all receive the same 250 ms.
    ItemAnimator itemAnimator = new CardItemAnimator(this);
    long cardAnimationDuration = 250L;
    itemAnimator.l(cardAnimationDuration);
    itemAnimator.n(cardAnimationDuration);
    itemAnimator.setRemoveDuration(cardAnimationDuration);
    itemAnimator.setMoveDuration(cardAnimationDuration);
    setItemAnimator(itemAnimator);
  }

  private int getViewCenter(View child) {
    // A missing view counts as centre 0, which updateCenterPosition treats as not yet past the
    // left edge.
    if (child == null) return 0;
    int itemLoc = child.getLeft() + (child.getRight() - child.getLeft()) / 2;
    return itemLoc;
  }

  @Override
  protected void onMeasure(int widthSpec, int heightSpec) {
    // super runs first so the layout manager still measures its children. The raw spec sizes then
    // replace the result in every mode, including UNSPECIFIED.
    super.onMeasure(widthSpec, heightSpec);
    int widthMode = MeasureSpec.getMode(widthSpec);
    int heightMode = MeasureSpec.getMode(heightSpec);
    int widthSize = MeasureSpec.getSize(widthSpec);
    int heightSize = MeasureSpec.getSize(heightSpec);
    Logger.d("CardRecyclerView", "onMeasure() called with: widthMode = [" + widthMode + "], heightMode = [" + heightMode + "]");
    Logger.d("CardRecyclerView", "onMeasure() called with: width = [" + widthSize + "], height = [" + heightSize + "]");
    // 直接使用父容器给出的尺寸
    setMeasuredDimension(widthSize, heightSize);
  }

  //居中的控件要大些，离中心远的越小
  public static float computeScale(int container, View v) {
    int center = v.getLeft() + (v.getRight() - v.getLeft()) / 2;
    float scale = 1;
    int screenCenter = container / 2;
    if (center < screenCenter) {
      scale = center * 1f / screenCenter * 0.15f + (1f - 0.15f);
      v.setScaleX(scale);
      v.setScaleY(scale);
    } else {
      scale = (screenCenter * 2 - center) * 1f / screenCenter * 0.15f + (1f - 0.15f);
      v.setScaleX(scale);
      v.setScaleY(scale);
    }

    return scale;
  }

  public void setOnItemScrollChangeListener(ItemScrollListener l) {
    this.scrollChangeListener = l;
  }

  @Override
  public void ch(int position) {
    int width = getWidth();
    int itemWidth = (int) (width * CardConstants.ITEM_WIDTH_RATIO);
    int currentPosition = centerPosition - 1;
    int distance = itemWidth * (position - currentPosition);

    smoothScrollBy(distance, 0);
  }

  /**
   * percent runs 0 to 100 toward a neighbour. fromLeft is true when the centre card sits left of
   * the middle and the next card is approaching.
   */
  interface ItemScrollListener {
    void onItemScrolled(int prePosition, int currPosition, int nextPosition, int percent, boolean fromLeft);

    void onCenterChanged(int prePosition, int currPosition, int nextPosition);
  }

  /**
   * Gives -2 before updateCenterPosition has run.
   */
  public int getCurrentPosition() {
    return centerPosition - 1;
  }

  @Override
  public boolean requestChildRectangleOnScreen(View child, Rect rect, boolean immediate) {
    return false;
  }
}
