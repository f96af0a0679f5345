/*
 * Gives lightweight views a frame, styling and drawing onto a Canvas, without the Android view
 * system. Bounds are in the parent's coordinates. draw translates the canvas to them, so onDraw
 * and any children work in local coordinates, and rotation turns about the frame's centre.
 * Invalidation, layout requests and drawable scheduling go to a DrawCallback found by walking up
 * the parent chain, so a view reaches the host only once it or an ancestor has one set. A tap hits
 * a view only if the view is visible, has a click listener and contains the point.
 */
package com.bravadex.android.readsdk.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;

/**
 * A light view that is no android View: it has a frame in its parent's coordinates, paddings,
 * margins, a background, an optional rounded-rectangle shape, and draws itself into a page
 * bitmap's canvas. Requests go to the {@link DrawCallback} of the tree.
 */
public class ReadSdkBaseView implements Drawable.Callback {

    /**
     * Hears taps on a view.
     */
    public interface OnClickListener {
        void onClick(ReadSdkBaseView view);
    }

    /**
     * When set, every view outlines its bounds as it draws.
     */
    public static boolean DEBUG;

    /**
     * These arrays are shared by every view and returned as they are by getState.
     */
    private static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    private static final int[] STATE_NONE = {};

    private final Context context;
    private final Rect bounds = new Rect();
    protected int paddingLeft;
    protected int paddingTop;
    protected int paddingRight;
    protected int paddingBottom;
    protected int marginLeft;
    protected int marginTop;
    protected int marginRight;
    protected int marginBottom;
    private boolean visible = true;
    private boolean selected;
    private int alpha = 255;
    private float rotation;
    private Drawable background;
    private Object tag;
    private OnClickListener onClickListener;
    private DrawCallback drawCallback;
    /**
     * Set by PageCanvasView.addChild and cleared by removeAllViews; getDrawCallback follows it
     * upward.
     */
    ReadSdkBaseView parent;

    /**
     * When enabled, a rounded rectangle is drawn after the background, using shapePaint, the
     * insets and the corner radii below.
     */
    private boolean roundRectEnabled;
    /**
     * It strokes by default (set in the constructor); setPaintStyle can switch it to fill.
     */
    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int insetX;
    private int insetY;
    private float cornerX;
    private float cornerY;

    public ReadSdkBaseView(Context context) {
        this.context = context;
        shapePaint.setStyle(Paint.Style.STROKE);
    }

    public Context getContext() {
        return context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    /**
     * Places the view by its edges in the parent's coordinates.
     */
    public void layout(int l, int t, int r, int b) {
        // changed is worked out before the old edges are overwritten; onLayout runs in either
        // case.
        boolean changed = bounds.left != l || bounds.top != t || bounds.right != r || bounds.bottom != b;
        bounds.set(l, t, r, b);
        onLayout(changed, l, t, r, b);
    }

    /**
     * Places the view by its position and size.
     */
    public void setFrame(int x, int y, int width, int height) {
        // Example: setFrame(10,20,100,50) becomes layout(10,20,110,70).
        layout(x, y, x + width, y + height);
    }

    public void layoutAt(int x, int y, int width, int height) {
        setFrame(x, y, width, height);
    }

    public void setLayout(int x, int y, int width, int height) {
        setFrame(x, y, width, height);
    }

    /**
     * Places the view by position and size inside its margins and tells the host.
     */
    public void setBounds(int x, int y, int width, int height) {
        // Only this method applies margins and tells the host. Example: setBounds(0,0,200,100)
        // with margins of 10 on every side gives the frame (10,10,190,90).
        setFrame(x + marginLeft, y + marginTop, width - marginLeft - marginRight,
                height - marginTop - marginBottom);
        DrawCallback callback = getDrawCallback();
        if (callback != null) {
            callback.onBoundsChanged(this);
        }
    }

    public Rect getBounds() {
        return bounds;
    }

    public int getLeft() {
        return bounds.left;
    }

    public int getTop() {
        return bounds.top;
    }

    public int getRight() {
        return bounds.right;
    }

    public int getBottom() {
        return bounds.bottom;
    }

    public int getWidth() {
        return bounds.width();
    }

    public int getHeight() {
        return bounds.height();
    }

    public int getMeasuredWidth() {
        return getWidth();
    }

    public int getMeasuredHeight() {
        return getHeight();
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void setMargins(int left, int top, int right, int bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
    }

    public void setVisible(boolean visible) {
        // The view is redrawn only when visibility actually changes.
        if (this.visible != visible) {
            this.visible = visible;
            invalidate();
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidate();
    }

    public int getAlpha() {
        return alpha;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        invalidate();
    }

    public void setBackground(Drawable background) {
        // The old background's callback is cleared so its invalidations stop reaching this view;
        // the new one is hooked to invalidateDrawable so it can trigger redraws.
        if (this.background != null) {
            this.background.setCallback(null);
        }
        this.background = background;
        if (background != null) {
            background.setCallback(this);
        }
        invalidate();
    }

    public void setBackgroundColor(int color) {
        setBackground(new ColorDrawable(color));
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    /**
     * The drawable state of the view: selected or none.
     */
    public int[] getState() {
        return selected ? STATE_SELECTED : STATE_NONE;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.onClickListener = listener;
    }

    /**
     * This setter and the four below take effect at the next draw; unlike setShapeColor, they do
     * not call invalidate.
     */
    public void setRoundRectEnabled(boolean enabled) {
        roundRectEnabled = enabled;
    }

    public void setShapeColor(int color) {
        shapePaint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        shapePaint.setStrokeWidth(width);
    }

    public void setPaintStyle(Paint.Style style) {
        shapePaint.setStyle(style);
    }

    public void setInset(int x, int y) {
        insetX = x;
        insetY = y;
    }

    public void setCornerRadius(float x, float y) {
        cornerX = x;
        cornerY = y;
    }

    public void setDrawCallback(DrawCallback drawCallback) {
        this.drawCallback = drawCallback;
    }

    /**
     * The view's own callback, else the one of its parent.
     */
    public DrawCallback getDrawCallback() {
        // The nearest callback up the parent chain wins; the result is null when no view in the
        // chain has one.
        if (drawCallback == null && parent != null) {
            return parent.getDrawCallback();
        }
        return drawCallback;
    }

    public void invalidate() {
        DrawCallback callback = getDrawCallback();
        if (callback != null) {
            callback.invalidate();
        }
    }

    public void requestLayout() {
        DrawCallback callback = getDrawCallback();
        if (callback != null) {
            callback.requestLayout();
        }
    }

    /**
     * Draws the view at its frame: background, shape, then {@link #onDraw(Canvas)}.
     */
    public void draw(Canvas canvas) {
        if (!visible) {
            return;
        }
        // restoreToCount undoes the translate and rotate, and any saves onDraw leaves open, so
        // siblings draw in the parent's coordinates.
        int saveCount = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        if (rotation != 0) {
            // The rotation turns about the frame's centre in local coordinates; a rotation of 0
            // skips the call.
            canvas.rotate(rotation, bounds.width() / 2f, bounds.height() / 2f);
        }
        if (background != null) {
            background.setBounds(0, 0, bounds.width(), bounds.height());
            // The view's alpha replaces the background's own alpha on every draw.
            background.setAlpha(alpha);
            background.draw(canvas);
        }
        if (roundRectEnabled) {
            int color = shapePaint.getColor();
            // The shape's alpha is scaled by the view's alpha: a colour alpha of 200 with a view
            // alpha of 128 gives 100.
            shapePaint.setAlpha(Color.alpha(color) * alpha / 255);
            // The inset shrinks the rectangle equally on opposite sides: a 100x40 view with inset
            // (4,2) gives (4,2,96,38).
            canvas.drawRoundRect(new RectF(insetX, insetY, bounds.width() - insetX,
                    bounds.height() - insetY), cornerX, cornerY, shapePaint);
            // Restoring the full colour keeps the scaling from building up over repeated draws.
            shapePaint.setColor(color);
        }
        onDraw(canvas);
        if (DEBUG) {
            Paint debugPaint = new Paint();
            debugPaint.setStyle(Paint.Style.STROKE);
            debugPaint.setColor(Color.RED);
            // The −1 keeps the right and bottom strokes inside the frame.
            canvas.drawRect(0, 0, bounds.width() - 1, bounds.height() - 1, debugPaint);
        }
        canvas.restoreToCount(saveCount);
    }

    protected void onDraw(Canvas canvas) {
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    protected void onAttachedToWindow() {
    }

    /**
     * Touches in the parent's coordinates: true when the view, visible and clickable, is hit.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any action counts, not only a down; the point is compared with bounds in the parent's
        // coordinates.
        return visible && onClickListener != null
                && bounds.contains((int) event.getX(), (int) event.getY());
    }

    /**
     * A tap in the parent's coordinates: a hit view with a listener hears it.
     */
    public boolean onSingleTapUp(MotionEvent event) {
        if (!dispatchTouchEvent(event)) {
            return false;
        }
        // The listener is not null here, because dispatchTouchEvent returned true only when it is
        // set.
        onClickListener.onClick(this);
        return true;
    }

    protected boolean verifyDrawable(Drawable who) {
        // Only the background is tracked; a subclass that owns other drawables must widen this
        // check.
        return who == background;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        if (verifyDrawable(who)) {
            invalidate();
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        DrawCallback callback = getDrawCallback();
        if (callback != null && verifyDrawable(who)) {
            // DrawCallback takes a delay, so the absolute uptime in when is turned into a delay
            // from now; a time already past gives a negative delay.
            callback.postCallback(what, when - SystemClock.uptimeMillis());
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        DrawCallback callback = getDrawCallback();
        // Removal goes by the runnable alone, without calling verifyDrawable.
        if (callback != null) {
            callback.removeCallbacks(what);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + bounds.toShortString();
    }
}
