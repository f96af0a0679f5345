/*
 * A LinearLayout that builds its children from an Adapter. layoutChildren moves the current
 * children into a ViewPool, asks the adapter for one view per position with a pooled view as
 * convertView, and sets each view's trailing margin from space. The data observer reruns this
 * whenever the adapter reports a change. Touches go through a GestureDetector: onDown presses the
 * hit child and posts a delayed press, onSingleTapUp posts the item click, and handleTouchUp
 * clears the press state. dispatchDraw paints dividers, then the selector over the pressed child,
 * then the children themselves.
 */
package com.melnetro.android.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 需要Adapter的LinearLayout
 */
@SuppressLint("ClickableViewAccessibility")
public class AdapterLinearLayout extends LinearLayout {

	/**
	 * A stack with a size cap. When it is full, recycle drops the top entry before pushing, so
	 * with maxSize 2 and [a, b], recycling c gives [a, c]. get pops from the top, skips nulls, and
	 * returns null once the stack is empty.
	 */
	public static class ViewPool<T> {
		private ArrayList<T> pool = new ArrayList<T>();
		private final int maxSize;

		public ViewPool(int maxSize) {
			this.maxSize = maxSize;
		}

		public synchronized void recycle(T t) {
			if (t == null) {
				return;
			}

			if (pool.size() >= maxSize) {
				pool.remove(pool.size() - 1);
			}
			pool.add(t);
		}

		public synchronized T get() {
			T t;
			while (pool.size() > 0) {
				t = pool.remove(pool.size() - 1);
				if (t != null) {
					return t;
				}
			}
			return null;
		}

		public void clear() {
			pool.clear();
		}
	}

	/**
	 * Only onChanged is overridden, and every change rebuilds all the children.
	 */
	private class DataSetChangeObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			layoutChildren();
		}
	}

	public interface OnItemClickListener {
		void onItemClick(AdapterLinearLayout parent, View view, int position);
	}

	public static class ChildLayoutParams extends LayoutParams {
		public ChildLayoutParams(int w, int h) {
			super(w, h);
		}
	}

	// Item间距,Horizontal模式下指水平方向,Vertical模式下指垂直方向
	private int space = 0;
	/**
	 * space is the gap left as a child margin, and mDividerSize is the divider thickness drawn
	 * centred inside that gap.
	 */
	private int mDividerSize = 0;
	/**
	 * The child index the selector is drawn over, or -1 for none.
	 */
	private int pressedPosition = -1;
	private int touchSlop = 0;
	private int downY = 0;
	private int moveY = 0;
	private int selectedPosition = -1;

	/**
	 * True from onDown until the delayed press runs. handleTouchUp reads it to decide whether to
	 * clear the press at once or later.
	 */
	boolean tapPending = false;

	private final Rect tempRect = new Rect();
	private final Rect hitRect = new Rect();

	private Drawable dividerDrawable = null;
	private Drawable selector = null;
	private Adapter adapter = null;
	private PressRunnable pendingPress = null;
	private Runnable clearPressRunnable = null;

	private DataSetChangeObserver dataObserver = new DataSetChangeObserver();
	private ViewPool<View> viewPool = new ViewPool<View>(100);

	private GestureDetector gestureDetector = null;
	private OnItemClickListener itemClickListener = null;

	private boolean showDividerAfterLast = false;

	private SimpleOnGestureListener gestureListener = new SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return AdapterLinearLayout.this.onDown(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return AdapterLinearLayout.this.onSingleTapUp(e);
		}
	};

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

	private void init(Context context) {
		setOrientation(HORIZONTAL);

		Resources r = context.getResources();
		final float density = r.getDisplayMetrics().density;

		gestureDetector = new GestureDetector(getContext(), gestureListener);
		// One dp in pixels: density 2.0 gives 2 px. space starts the same, so the divider fills
		// the whole gap.
		mDividerSize = (int) (density * 1);
		space = mDividerSize;
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// 1.先画分割线
		// 2.再画selector
		// 3.再画children
		if (getOrientation() == HORIZONTAL) {
			drawHorizontalDividers(canvas);
		} else {
			drawVerticalDividers(canvas);
		}
		// The selector is drawn before super.dispatchDraw, so children paint on top of it.
		drawSelector(canvas);

		super.dispatchDraw(canvas);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();

		// 移动一定距离时停止onTouch后状态的处理
		if (action == MotionEvent.ACTION_MOVE) {
			// This passes the constant 5 and not a measured distance, so it cancels only when
			// touchSlop is below 5 px. The vertical-distance check runs later, in handleTouchUp.
			cancelPressOnMove(5);
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();

		// UP and CANCEL are handled before the detector sees the event. When onDown returns false
		// for a miss, the detector's false result means this view gets no more events in that
		// gesture.
		if (action == MotionEvent.ACTION_UP) {
			handleTouchUp(ev);
		} else if(action == MotionEvent.ACTION_CANCEL) {
            handleTouchCancel(ev);
        }
		return gestureDetector.onTouchEvent(ev);
	}

	public void setAdapter(Adapter adapter) {
		// The old adapter's observer is removed so its changes stop triggering a relayout here.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}

		this.adapter = adapter;
		if (this.adapter != null) {
			this.adapter.registerDataSetObserver(dataObserver);
		}

		layoutChildren();
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setSelector(Drawable sel) {
		this.selector = sel;
		invalidate();
	}

	public Drawable getSelector() {
		return selector;
	}

	@Override
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setDividerDrawable(Drawable divider) {
		this.dividerDrawable = divider;
		// A BitmapDrawable's intrinsic width, or height when vertical, becomes the divider size
		// and so also the gap. Other drawables keep the current size.
		if (dividerDrawable != null && dividerDrawable instanceof BitmapDrawable) {
			BitmapDrawable b = (BitmapDrawable) dividerDrawable;
			if (getOrientation() == HORIZONTAL) {
				setDividerSize(b.getIntrinsicWidth());
			} else {
				setDividerSize(b.getIntrinsicHeight());
			}
		}
		invalidate();
	}

	public void setDividerSize(int size) {
		mDividerSize = size;
		// The layout is rebuilt only when the gap actually changes, but invalidate always runs so
		// the new divider size is redrawn.
		if (space != size) {
			space = size;
			layoutChildren();
		}
		invalidate();
	}

	public void setSelectedPosition(int position) {
		// The value is stored as well as applied, so layoutChildren can select the same position
		// again after it rebuilds the children.
		selectedPosition = position;

		final int count = getChildCount();
		View v;
		for (int i = 0; i < count; ++i) {
			v = getChildAt(i);
			if (v != null) {
				v.setSelected(i == position);
			}
		}
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * 设置Item间距
	 * @param space Item间距(px),Horizontal模式下指水平方向,Vertical模式下指垂直方向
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

	protected void handleTouchUp(MotionEvent e) {
		moveY = (int) e.getY();
		int diff = moveY - downY;
		// A vertical move larger than the touch slop since onDown cancels the pending press.
		// Horizontal movement is not checked.
		if (Math.abs(diff) > touchSlop) {
			cancelPressOnMove(diff);
		}

		if (clearPressRunnable == null) {
			clearPressRunnable = new Runnable() {
				@Override
				public void run() {
					reset();
					setPressedPosition(-1);
					setPressed(false);
					invalidate();
				}
			};
		}

		int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			View v = getChildAt(i);
			if (v != null) {
				v.setPressed(false);
			}
		}

		// Suppose the tap timeout is 100 ms, a down comes at 0 ms and the up at 40 ms. The press
		// shows at 100 ms and the clear runs at 140 ms. Without the delay, the later press would
		// stay set with nothing left to clear it.
		if (tapPending) {
			postDelayed(clearPressRunnable,
					ViewConfiguration.getTapTimeout());
		} else {
			clearPressRunnable.run();
		}
		tapPending = false;
	}

    protected void handleTouchCancel(MotionEvent e) {
        handleTouchUp(e);
    }

	protected void cancelPressOnMove(int dY) {
		// Drops the queued press and clears the pressed position, but only when the move is larger
		// than the touch slop.
		if (Math.abs(dY) > touchSlop) {
			removeCallbacks(pendingPress);
			reset();
		}
	}

	protected boolean onDown(MotionEvent ev) {
		downY = (int) ev.getY();
		int position = pointToPosition((int) ev.getX(), (int) ev.getY());
		// The child index is used directly as the adapter position, which holds because
		// layoutChildren adds exactly one child per position, in order.
		if (position >= 0 && position < adapter.getCount()) {
			View child = getChildAt(position);
			if (child != null) {
				// A single runnable is reused and re-aimed through setPosition, so a new down
				// replaces the target of any press still waiting.
				if (pendingPress == null) {
					pendingPress = new PressRunnable() {
						@Override
						public void run() {
							setPressed(true);
							setPressedPosition(getPosition());
							invalidate();
							tapPending = false;
						}
					};
				}
				child.setPressed(true);

				pendingPress.setPosition(position);
				postDelayed(pendingPress, ViewConfiguration.getTapTimeout());
				tapPending = true;

				// Returning true claims the gesture, so the detector goes on to deliver
				// onSingleTapUp.
				return true;
			}
		}
		return false;
	}

	protected boolean onSingleTapUp(MotionEvent ev) {
		int position = pointToPosition((int) ev.getX(), (int) ev.getY());
		// Always returns true, but the click is posted only when the tap lands on a child.
		if (position >= 0 && position < adapter.getCount()) {
			final View child = getChildAt(position);
			performItemClick(child, position);
		}
		return true;
	}

	/**
	 * 通过触摸的坐标点,获取Item的索引
	 */
	public int pointToPosition(int x, int y) {
		Rect frame = hitRect;

		// Looks from the last child backwards so the child drawn on top wins where children
		// overlap. Children that are not VISIBLE are skipped.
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

	/**
	 * Left empty so that the container's own pressed state does not spread to every child. Only
	 * the touched child is pressed, separately, in onDown.
	 */
	@Override
	protected void dispatchSetPressed(boolean pressed) {
		// Intentionally do nothing
	}

	protected void setPressedPosition(int position) {
		pressedPosition = position;
	}

	private void reset() {
		tapPending = false;
		setPressedPosition(-1);
	}

	protected void onItemPressed(int position) {
		// 子类可重写
	}

	/**
	 * 执行点击回调,并触发按压效果
	 */
	private void performItemClick(final View view, final int position) {
		// Runs after the pressed-state duration. The order is the onItemPressed hook, then the
		// click sound, then the listener, all on the UI thread.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				onItemPressed(position);
				playSoundEffect(SoundEffectConstants.CLICK);
				if (itemClickListener != null) {
					itemClickListener.onItemClick(AdapterLinearLayout.this,
							view, position);
				}
			}
		}, ViewConfiguration.getPressedStateDuration());
	}

	/**
	 * 布局子View
	 */
	protected void layoutChildren() {
		if (adapter == null) {
			removeAllViews();
		} else {
			// The old children go into the pool first, so the adapter gets them back as
			// convertView. Because get pops from the end, the former last child is offered for
			// position 0.
			recycleChildViews();
			int count = adapter.getCount();
			View child;
			int space = this.space;
			for (int i = 0; i < count; ++i) {
				child = viewPool.get();
				child = adapter.getView(i, child, AdapterLinearLayout.this);
				if (child == null) {
					throw new NullPointerException("The view can not be null.");
				}
				ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
				if (layoutParams == null) {
					layoutParams = getChildLayoutParameter();
				} else {
					// Views that bring their own params must use LinearLayout.LayoutParams,
					// because the margin is set through that cast below.
					if (!(layoutParams instanceof LayoutParams)) {
						throw new IllegalArgumentException(
								"The type of layout parameter must be BdPagerTabBar.LayoutParams");
					}
				}

				// With 3 items and space 4, the margins are 4, 4 and 0, unless
				// showDividerAfterLast keeps 4 on the last item too.
				if (!showDividerAfterLast && i == count - 1) {
					space = 0;
				}
				if (getOrientation() == HORIZONTAL) {
					((LayoutParams) layoutParams).rightMargin = space;
				} else {
					((LayoutParams) layoutParams).bottomMargin = space;
				}

				child.setSelected(selectedPosition == i);

				addView(child, layoutParams);
			}
			// Any pooled views the adapter did not reuse are dropped here.
			viewPool.clear();
		}
	}

	/**
	 * 暂时不考虑自定义ViewGroup.LayoutParams,直接使用LinearLayout.LayoutParams
	 */
	private LayoutParams getChildLayoutParameter() {
		LayoutParams layoutParams = null;

		if (getOrientation() == HORIZONTAL) {
			layoutParams = new ChildLayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);
		} else {
			layoutParams = new ChildLayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}

		return layoutParams;
	}

	private void drawSelector(Canvas canvas) {
		if (selector != null) {
			// getChildAt returns null for -1 or any other out-of-range index, so nothing is drawn
			// when no child is pressed.
			final View child = getChildAt(pressedPosition);
			if (child != null) {
				final Rect r = tempRect;
				r.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
				selector.setBounds(r);
				selector.draw(canvas);
			}
		}
	}

	private void drawHorizontalDividers(Canvas canvas) {
		final int count;
		if (showDividerAfterLast) {
			count = getChildCount();
		} else {
			count = getChildCount() - 1;
		}
		if (dividerDrawable == null || count <= 0) {
			return;
		}

		final int dividerSize = mDividerSize;
		// This centres the divider in the gap. With space 10 and size 2 the offset is 4, so the
		// divider covers 4 to 6 px past the child's right edge.
		final int space = (this.space - dividerSize) / 2;

		final Rect r = tempRect;
		r.top = getPaddingTop();
		r.bottom = r.top + getHeight() - getPaddingBottom();

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			r.left = child.getRight() + space;
			r.right = r.left + dividerSize;

			drawDivider(canvas, r);
		}
	}

	private void drawVerticalDividers(Canvas canvas) {
		final int count;
		if (showDividerAfterLast) {
			count = getChildCount();
		} else {
			count = getChildCount() - 1;
		}
		if (dividerDrawable == null || count <= 0) {
			return;
		}

		final int dividerSize = mDividerSize;
		// The same centring as the horizontal case, measured down from each child's bottom edge.
		final int space = (this.space - dividerSize) / 2;

		final Rect r = tempRect;
		r.left = getPaddingLeft();
		r.right = r.left + getWidth() - getPaddingRight();

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			r.top = child.getBottom() + space;
			r.bottom = r.top + dividerSize;

			drawDivider(canvas, r);
		}
	}

	private void drawDivider(Canvas canvas, Rect r) {
		final Drawable divider = dividerDrawable;

		if (divider != null) {
			// The clip and restore keep the drawable from painting outside its divider rectangle.
			canvas.save();
			canvas.clipRect(r);
			divider.setBounds(r);
			divider.draw(canvas);
			canvas.restore();
		}
	}

	private void recycleChildViews() {
		// The pool is emptied first, so it holds only the children of this layout pass.
		viewPool.clear();

		View child;
		int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			child = getChildAt(i);
			viewPool.recycle(child);
		}

		removeAllViews();
	}

	/**
	 * Carries the child index, so the one shared press runnable knows which child to mark as
	 * pressed when it finally runs.
	 */
	abstract class PressRunnable implements Runnable {
		private int position = -1;

		public void setPosition(int position) {
			this.position = position;
		}

		public int getPosition() {
			return position;
		}
	}
}
