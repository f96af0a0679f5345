/*
 * Shows every item of an Adapter as a child of this LinearLayout. layoutChildren rebuilds all
 * children whenever the adapter is set or reports a change, and hands the previous children back
 * to the adapter through a ViewRecycler. Touches go to a GestureDetector. onDown presses the hit
 * child and posts a PressStateTask that, after the tap timeout, marks that position for the
 * selector. onTouchUp clears the press, and onSingleTapUp posts the click. dispatchDraw paints the
 * dividers in the gaps and the selector behind the children.
 */
package com.bravadex.android.ui.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

@SuppressLint("ClickableViewAccessibility")
public class AdapterLinearLayout extends LinearLayout {
    /**
     * Default layout parameters for item views created by the adapter.
     */
    public static class ItemLayoutParams extends LayoutParams {
        public ItemLayoutParams(int width, int height) {
            super(width, height);
        }
    }

    /**
     * A callback interface that your application can implement to be notified when an item in this
     * AdapterLinearLayout has been clicked.
     */
    public interface OnItemClickListener {

        /**
         * Callback method to be invoked when an item in this AdapterLinearLayout has been clicked.
         */
        void onItemClick(AdapterLinearLayout parent, View view, int position);
    }

    /**
     * Bounded last-in, first-out store of spare objects, used here for item views between a
     * teardown and the rebuild that follows.
     */
    public static class ViewRecycler<T> {
        private ArrayList<T> cachedViews = new ArrayList<T>();
        private final int maxSize;

        public ViewRecycler(int maxSize) {
            this.maxSize = maxSize;
        }

        /**
         * Null is ignored. When full, the most recently added entry is dropped before the add:
         * with maxSize 2 and [a, b], recycle(c) leaves [a, c].
         */
        public synchronized void recycle(T view) {
            if (view != null) {
                //移除最后一个
                if (cachedViews.size() >= maxSize) {
                    cachedViews.remove(cachedViews.size() - 1);
                }
                cachedViews.add(view);
            }
        }

        /**
         * Pops from the end and skips null entries, so the newest recycled view comes out first;
         * returns null once empty.
         */
        public synchronized T get() {
            while (cachedViews.size() > 0) {
                //移除最后一个
                T view = cachedViews.remove(cachedViews.size() - 1);
                if (view != null)
                    return view;
            }
            return null;
        }

        public void clear() {
            cachedViews.clear();
        }
    }

    /**
     * Runnable that carries the item position captured when it was posted; onDown reuses a single
     * instance and resets its position each time.
     */
    abstract class PressStateTask implements Runnable {
        private int position = -1;

        public void setPosition(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }

    /**
     * Any change reported by the adapter throws away and rebuilds every child view.
     */
    private class AdapterDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            AdapterLinearLayout.this.layoutChildren();
        }
    }

    //缺省的分割线值
    private int space = 0;
    /**
     * Thickness of each drawn divider; space is the gap left after each child, and the divider is
     * centred inside it.
     */
    private int mDividerSize = 0;
    /**
     * Child index the selector is drawn over, or -1 for none; set by pressTask and cleared by
     * reset.
     */
    private int pressedPosition = -1;
    private int touchSlop = 0;
    private int downY = 0;
    private int moveY = 0;

    /**
     * Kept so that each rebuild in layoutChildren reapplies the selected state to the new
     * children.
     */
    private int selectedPosition = -1;
    boolean pressPending = false; //按压状态是否仍待处理
    /**
     * Shared by the divider and selector drawing so that no Rect is allocated during draw.
     */
    private final Rect dividerBounds = new Rect();
    private final Rect hitRect = new Rect();

    private Drawable divider = null;
    private Drawable selector = null;

    //内容适配器
    private Adapter adapter = null;
    //按压状态处理器
    private PressStateTask pressTask = null;

    private Runnable resetTask = null;
    private AdapterDataObserver dataObserver = new AdapterDataObserver();

    /**
     * Holds at most 100 spare views; when there are more children than that, the extra ones are
     * not reused.
     */
    private ViewRecycler<View> viewCache = new ViewRecycler<View>(100);

    private GestureDetector gestureDetector = null;

    private OnItemClickListener itemClickListener = null;
    /**
     * When true, the last child also gets the trailing gap and a divider after it.
     */
    private boolean dividerAfterLast = false;

    public AdapterLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public AdapterLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public AdapterLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Runs after the superclass has read the XML attributes, so the orientation is always reset to
	 * horizontal here.
	 */
	private void init(Context context) {
        setOrientation(HORIZONTAL);
        float density = context.getResources().getDisplayMetrics().density;
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        // The default divider is 1dp, truncated to whole pixels: density 2.0 gives 2 px for both
        // the divider and the gap.
        mDividerSize = (int) (1 * density);
        space = mDividerSize;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Dividers and selector are painted before super.dispatchDraw, so the children are drawn
        // on top of them.
        if (getOrientation() == HORIZONTAL) {
            drawHorizontalDividers(canvas);
        } else {
            drawVerticalDividers(canvas);
        }
        drawSelector(canvas);

        super.dispatchDraw(canvas);
    }

    /**
     * Left empty so that the pressed state this container sets on itself in the press and reset
     * tasks is not passed on to every child; children are pressed one at a time in onDown and
     * onTouchUp.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            cancelPressIfMoved(5);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // UP and CANCEL are handled here first, and every event still reaches the detector. Its
        // result, which is true when onDown hit an item, decides whether the rest of the gesture
        // is delivered to this view.
        if (action == MotionEvent.ACTION_UP) {
            onTouchUp(event);
        } else if (action == MotionEvent.ACTION_CANCEL) {
            onTouchCancel(event);
        }
        return gestureDetector.onTouchEvent(event);
    }


    public void setAdapter(Adapter adapter) {
        // The old adapter is detached first so that its later changes no longer rebuild this
        // layout.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.registerDataSetObserver(dataObserver);
        }
        // A null adapter makes layoutChildren remove all children.
        layoutChildren();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setSelector(Drawable selector) {
        this.selector = selector;
        invalidate();
    }

    public Drawable getSelector() {
        return selector;
    }

    @SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    public void setDividerDrawable(Drawable divider) {
        this.divider = divider;
        // Only a BitmapDrawable sets the divider size, from its intrinsic width or height; other
        // drawables keep the current size. The drawable is drawn by drawDivider, not by
        // LinearLayout.
        if (this.divider != null && this.divider instanceof BitmapDrawable) {
            BitmapDrawable d = (BitmapDrawable) this.divider;
            if (getOrientation() == HORIZONTAL) {
                setDividerSize(d.getIntrinsicWidth());
            } else {
                setDividerSize(d.getIntrinsicHeight());
            }
        }

        invalidate();
    }

    /**
     * Sets both the divider thickness and the gap. The children are rebuilt only when the gap
     * actually changes, but the view is always redrawn.
     */
    public void setDividerSize(int dividerSize) {
        mDividerSize = dividerSize;
        if (space != dividerSize) {
            space = dividerSize;
            layoutChildren();
        }
        invalidate();
    }

    /**
     * A child index equals an adapter position, because layoutChildren adds one child per item in
     * order.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view != null) {
                view.setSelected(i == position);
            }
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Changes only the gap and leaves the divider thickness alone, so call it after setDividerSize
     * to get a gap wider than the divider.
     */
    public void setSpace(int space) {
        if (this.space != space) {
            this.space = space;
            layoutChildren();
        }
    }

    public int getSpace() {
        return space;
    }

    /**
     * Clears the press at the end of a gesture. Each child is unpressed at once, and the container
     * press and selector are cleared by resetTask, either now or after a delay.
     */
    protected void onTouchUp(MotionEvent event) {
        moveY = (int) event.getY();
        int dy = moveY - downY;
        // Only vertical drift is checked. A move past touchSlop cancels the press before it is
        // drawn.
        if (Math.abs(dy) > touchSlop) {
            cancelPressIfMoved(dy); //移动距离超过 touchSlop 时取消按压
        }

        // Created once and reused; it clears both pressedPosition and the container's own pressed
        // state.
        if (resetTask == null) {
            resetTask = new Runnable() {
                public void run() {
                    reset();
                    setPressedPosition(-1);
                    setPressed(false);
                    invalidate();
                }
            };
        }

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child != null) {
                child.setPressed(false);
            }
        }

        // If the finger lifts before the tap timeout, pressTask still fires at down + timeout and
        // resetTask at up + timeout, which is later. The selector therefore flashes briefly before
        // it is cleared.
        if (pressPending) {
            postDelayed(resetTask, ViewConfiguration.getTapTimeout());
        } else {
            resetTask.run();
        }
        pressPending = false;
    }

    protected void onTouchCancel(MotionEvent event) {
        onTouchUp(event);
    }

    /**
     * Removes the pending pressTask, so the selector never appears for this touch, and clears the
     * pending flag.
     */
    protected void cancelPressIfMoved(int yOffset) {
        if (Math.abs(yOffset) > touchSlop) {
            removeCallbacks(pressTask);
            reset();
        }
    }

    /**
     * Records the down point and finds the child under it. The child is pressed right away, while
     * the selector waits for pressTask after the tap timeout.
     */
    protected boolean onDown(MotionEvent event) {
        downY = (int) event.getY();
        int offsetX = (int) event.getX();
        int offsetY = (int) event.getY();
        int pos = pointToPosition(offsetX, offsetY);
        // Child index and adapter position coincide, so the hit index can be checked against the
        // adapter's item count.
        if (pos >= 0 && pos < adapter.getCount()) {
            View view = getChildAt(pos);
            if (view != null) {
                if (pressTask == null) {
                    pressTask = new PressStateTask() {
                        @Override
                        public void run() {
                            setPressed(true);
                            setPressedPosition(getPosition());
                            invalidate();
                            pressPending = false;
                        }
                    };
                }

                view.setPressed(true);
                pressTask.setPosition(pos);
                postDelayed(pressTask, ViewConfiguration.getTapTimeout());
                pressPending = true;
                // Returning true keeps the rest of the gesture, including onSingleTapUp, coming to
                // this view.
                return true;
            }
        }
        // A touch that misses every item returns false, so this view gets no further events for
        // that gesture.
        return false;
    }

    /**
     * Resolves the tap to an item and posts its click. The return value is always true.
     */
    protected boolean onSingleTapUp(MotionEvent event) {
        int offsetX = (int) event.getX();
        int offsetY = (int) event.getY();
        int position = pointToPosition(offsetX, offsetY);
        if (position >= 0 && position < adapter.getCount()) {
            View view = getChildAt(position);
            scheduleItemClick(view, position);
        }
        return true;
    }

    /**
     * Returns the index of the visible child whose hit rectangle contains the point, or -1. The
     * loop runs from last to first, so the later-drawn child wins where children overlap.
     */
    public int pointToPosition(int x, int y) {
        Rect frame = hitRect;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    return i;
                }
            }
        }
        return -1;
    }

    protected void setPressedPosition(int position) {
        pressedPosition = position;
    }

    /**
     * Hook for subclasses; it runs before the click sound and the listener.
     */
    protected void onItemClicked(int pos) {
    }

    /**
     * Does not clear the container's own pressed state; resetTask does that.
     */
    private void reset() {
        pressPending = false;
        setPressedPosition(-1);
    }

    /**
     * The click is delayed by the pressed-state duration so that the press feedback is seen before
     * the listener runs.
     */
    private void scheduleItemClick(final View view, final int position) {
        postDelayed(new Runnable() {
            public void run() {
                onItemClicked(position);

                playSoundEffect(SoundEffectConstants.CLICK);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(AdapterLinearLayout.this, view, position);
                }
            }
        }, ViewConfiguration.getPressedStateDuration());
    }

    /**
     * Field initialisers run before the constructor body, so this listener already exists when
     * init builds the detector.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent event) {
            return AdapterLinearLayout.this.onDown(event);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return AdapterLinearLayout.this.onSingleTapUp(event);
        }
    };

    /**
     * Rebuilds every child from the adapter. The old children are recycled first, so the adapter
     * may reuse them as convertView.
     */
    protected void layoutChildren() {
        if (adapter == null) {
            removeAllViews();
            return;
        }

        // Because the store is last-in, first-out, old children A, B, C come back reversed: item 0
        // is offered C, item 1 B and item 2 A.
        recycleChildViews();

        int count = adapter.getCount();
        int spaceInner = space;
        for (int i = 0; i < count; i++) {
            //获取视图
            View cachedView = viewCache.get();
            //通过Adapter获取具体的内容
            View child = adapter.getView(i, cachedView, this);
            if (child == null) {
                throw new NullPointerException("The view can not be null.");
            }

            ViewGroup.LayoutParams childLayoutParams = child.getLayoutParams();
            // A view without params gets the orientation default; a view that has params must
            // carry LinearLayout params, or an exception is thrown.
            if (childLayoutParams == null) {
                childLayoutParams = getChildLayoutParameter();
            } else if (!(childLayoutParams instanceof LayoutParams)) {
                throw new IllegalArgumentException("The type of layout parameter must be BdPagerTabBar.LayoutParams");
            }

            // With three items, a gap of 2 and dividerAfterLast false, the trailing margins are 2,
            // 2 and 0.
            if (!dividerAfterLast && i == count - 1) {
                spaceInner = 0;
            }

            // The margin is written on every pass, so params reused from a recycled view never
            // keep a stale gap.
            if (getOrientation() == HORIZONTAL) {
                ((LayoutParams) childLayoutParams).rightMargin = spaceInner;
            } else {
                ((LayoutParams) childLayoutParams).bottomMargin = spaceInner;
            }

            child.setSelected(selectedPosition == i);

            LinearLayout.LayoutParams layoutParams = (LayoutParams) childLayoutParams;
            //添加进来
            addView(child, layoutParams);
        }

        // Views that were not reused, for example when the item count shrank, are dropped here.
        viewCache.clear();
    }

    /**
     * Wraps along the main axis and fills across it: in horizontal mode the width wraps and the
     * height matches the parent.
     */
    private LayoutParams getChildLayoutParameter() {
        LayoutParams layoutParams = null;
        if (getOrientation() == HORIZONTAL) {
            layoutParams = new ItemLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        } else {
            layoutParams = new ItemLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        return layoutParams;
    }

    /**
     * 绘制选择状态的区域
     *
     * @param canvas
     */
    private void drawSelector(Canvas canvas) {
        if (selector == null) {
            return;
        }

        // With pressedPosition at -1, getChildAt returns null and nothing is drawn.
        View childView = getChildAt(pressedPosition);
        if (childView != null) {
            Rect bounds = dividerBounds;
            bounds.set(childView.getLeft(), childView.getTop(),
                    childView.getRight(), childView.getBottom());
            selector.setBounds(bounds);
            selector.draw(canvas);
        }
    }

    /**
     * One divider goes after each child except the last, unless dividerAfterLast is set; there are
     * none with fewer than two children.
     */
    private void drawHorizontalDividers(Canvas canvas) {
        int count;
        if (dividerAfterLast) {
            count = getChildCount();
        } else {
            count = getChildCount() - 1;
        }

        if (divider == null || count <= 0) {
            return;
        }

        int size = mDividerSize;
        // This centres the divider in the gap. With a gap of 10 and a size of 2, the offset is 4,
        // so the divider spans child.right+4 to child.right+6.
        int top = (space - size) / 2;

        Rect bounds = dividerBounds;
        bounds.top = getPaddingTop();
        bounds.bottom = bounds.top + getHeight() - getPaddingBottom();
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            bounds.left = childView.getRight() + top;
            bounds.right = bounds.left + size;
            drawDivider(canvas, bounds);
        }
    }

    private void drawVerticalDividers(Canvas canvas) {
        int count;
        if (dividerAfterLast) {
            count = getChildCount();
        } else {
            count = getChildCount() - 1;
        }

        if (divider == null || count <= 0) {
            return;
        }

        int size = mDividerSize;
        // As in the horizontal case, this offset centres the divider vertically within the gap
        // below each child.
        int left = (space - size) / 2;

        Rect bounds = dividerBounds;
        bounds.left = getPaddingLeft();
        bounds.right = bounds.left + getWidth() - getPaddingRight();
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            bounds.top = childView.getBottom() + left;
            bounds.bottom = bounds.top + size;
            drawDivider(canvas, bounds);
        }
    }

    private void drawDivider(Canvas canvas, Rect bounds) {
        Drawable d = divider;

        if (d != null) {
            canvas.save();
            // The clip, saved and restored around the draw, keeps the drawable from painting
            // outside its bounds.
            canvas.clipRect(bounds);
            d.setBounds(bounds);
            d.draw(canvas);
            canvas.restore();
        }
    }

    private void recycleChildViews() {
        // The store is emptied first so that it holds only the current children, and they are then
        // detached so the adapter can reattach them.
        viewCache.clear();

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            viewCache.recycle(v);
        }
        removeAllViews();
    }
}
