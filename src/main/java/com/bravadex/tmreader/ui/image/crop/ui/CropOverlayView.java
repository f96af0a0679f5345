/*
 * Keeps and draws the crop window of an image cropper. The window's four coordinates live in the
 * shared Edge constants, not in this view, so every instance reads and moves the same window.
 * setWindow is the single place they are written, and each call redraws and tells the listener.
 * resetCropWindow places the window once the image's rectangle is non-empty; until then touches
 * are refused and nothing is drawn. A drag picks its edges on ACTION_DOWN in grabEdges and moves
 * them in moveEdges. The moves are bounded by the image, by the maximum size and by a minimum side
 * of two corner sizes.
 */
package com.bravadex.tmreader.ui.image.crop.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bravadex.tmreader.ui.image.crop.ui.edge.Edge;
import com.bravadex.tmreader.ui.image.crop.util.CropUtils;

/**
 * The crop window over the image: the area outside it is dimmed, and its edges and corners can be
 * dragged (when enabled) within the image's rectangle, keeping the aspect ratio when it is fixed.
 */
public class CropOverlayView extends View {

    /**
     * Told whenever the crop window moves or changes size.
     */
    public interface OnCropWindowChangedListener {
        /**
         * The rectangle is the window truncated to whole pixels by (int) casts, so a left of 10.7
         * is reported as 10.
         */
        void onCropWindowRectChanged(Rect rect);
    }

    /**
     * Guidelines: 0 never, 1 while the window is dragged, 2 always.
     */
    private static final int GUIDELINES_ON_TOUCH = 1;
    /**
     * Values other than these two draw no guidelines in onDraw.
     */
    private static final int GUIDELINES_ALWAYS = 2;

    /**
     * The image's rectangle in view coordinates. resetCropWindow centres the window in it, and
     * moveEdges and updateCropWindowRect keep the window inside it.
     */
    private final Rect bitmapRect = new Rect();
    /**
     * When empty, onDraw dims the whole view outside the window.
     */
    private final Rect backgroundRect = new Rect();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();
    private final float touchPadding;
    private final int cornerSize;

    private int guidelines;
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean drawCorner = true;
    private boolean windowChangeEnabled = true;
    /**
     * Zero or less means no maximum. resetCropWindow applies them only when both are positive,
     * while moveEdges applies each one on its own.
     */
    private int maxWidth;
    private int maxHeight;
    /**
     * Set once resetCropWindow has placed a window; until then onDraw and onTouchEvent do nothing.
     */
    private boolean initialized;
    private OnCropWindowChangedListener listener;

    /**
     * The edges held by the current drag (null: none); both null means none is held.
     */
    private Edge horizontalEdge;
    private Edge verticalEdge;

    public CropOverlayView(Context context) {
        this(context, null);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchPadding = CropUtils.getTouchPadding(context);
        // 20 dp in pixels, e.g. 40 at density 2; moveEdges also uses twice this as the smallest
        // side of the window.
        cornerSize = (int) (20 * density);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        guidelinePaint.setStrokeWidth(density);
        guidelinePaint.setColor(0x80FFFFFF);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(4 * density);
        cornerPaint.setColor(Color.WHITE);
        backgroundPaint.setColor(0xB0000000);
    }

    public void setInitialAttributeValues(int guidelines, boolean fixedAspectRatio, int aspectRatioX, int aspectRatioY) {
        this.guidelines = guidelines;
        this.fixedAspectRatio = fixedAspectRatio;
        // Kept at least 1 so that aspectRatioX / aspectRatioY never divides by zero. Unlike the
        // other setters, this neither redraws nor resets the window.
        this.aspectRatioX = Math.max(1, aspectRatioX);
        this.aspectRatioY = Math.max(1, aspectRatioY);
    }

    public void setOnCropWindowChangedListener(OnCropWindowChangedListener listener) {
        this.listener = listener;
    }

    public void setGuidelines(int guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        // Changing the ratio rule throws the current window away for a new centred one.
        resetCropWindow();
    }

    public void setDrawCornerFlag(boolean needDraw) {
        drawCorner = needDraw;
        invalidate();
    }

    public void setCropWindowChangeEnabled(boolean enabled) {
        // Only gates onTouchEvent.
        windowChangeEnabled = enabled;
    }

    public void setMaxCropWindowSize(int width, int height) {
        maxWidth = width;
        maxHeight = height;
        resetCropWindow();
    }

    /**
     * The size (px) of a corner handle.
     */
    public int getCropCornerSize() {
        return cornerSize;
    }

    /**
     * The area that is dimmed outside the crop window.
     */
    public void setBackgroundWindowRect(Rect rect) {
        backgroundRect.set(rect);
        invalidate();
    }

    /**
     * The image's rectangle, which the crop window stays in; the first one places the window.
     */
    public void setBitmapRect(Rect rect) {
        bitmapRect.set(rect);
        // Later rectangles only bound the next drags; the window stays where it is.
        if (!initialized) {
            resetCropWindow();
        }
    }

    /**
     * The image moved or was resized: the window is kept inside its new rectangle, or placed anew
     * when reset is true.
     */
    public void updateCropWindowRect(Rect rect, boolean reset) {
        bitmapRect.set(rect);
        if (reset || !initialized) {
            resetCropWindow();
            return;
        }
        // Shrinks the window to fit the new rectangle, keeps the ratio by cutting the relatively
        // longer side, then slides the window back in. Example: a 600 by 400 window, a 500 by 600
        // rectangle and a 1:1 ratio give width 500 and height 400; 1.25 > 1, so the width becomes
        // 400.
        float width = Math.min(Edge.getWidth(), bitmapRect.width());
        float height = Math.min(Edge.getHeight(), bitmapRect.height());
        if (fixedAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            if (width / height > ratio) {
                width = height * ratio;
            } else {
                height = width / ratio;
            }
        }
        // The width never exceeds the rectangle's width, so the clamp range is never inverted. The
        // window keeps its left and top unless that would put it outside.
        float left = clamp(Edge.LEFT.getCoordinate(), bitmapRect.left, bitmapRect.right - width);
        float top = clamp(Edge.TOP.getCoordinate(), bitmapRect.top, bitmapRect.bottom - height);
        setWindow(left, top, left + width, top + height);
    }

    /**
     * Places the largest window that fits the image (and the maximum size, and the aspect ratio
     * when fixed) in the image's centre.
     */
    public void resetCropWindow() {
        // An empty rectangle leaves initialized false, so the view stays inactive.
        if (bitmapRect.isEmpty()) {
            return;
        }
        float width = bitmapRect.width();
        float height = bitmapRect.height();
        if (maxWidth > 0 && maxHeight > 0) {
            width = Math.min(width, maxWidth);
            height = Math.min(height, maxHeight);
        }
        // Example: a 1000 by 600 rectangle with ratio 4:3 gives 1000 / 600 = 1.67 > 1.33. The
        // width becomes 600 × 4 / 3 = 800, so the centred window is 100, 0, 900, 600.
        if (fixedAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            if (width / height > ratio) {
                width = height * ratio;
            } else {
                height = width / ratio;
            }
        }
        float left = bitmapRect.exactCenterX() - width / 2f;
        float top = bitmapRect.exactCenterY() - height / 2f;
        initialized = true;
        setWindow(left, top, left + width, top + height);
    }

    /**
     * Edge coordinates are shared by every instance of this view, so this changes the window for
     * all of them.
     */
    private void setWindow(float left, float top, float right, float bottom) {
        Edge.LEFT.setCoordinate(left);
        Edge.TOP.setCoordinate(top);
        Edge.RIGHT.setCoordinate(right);
        Edge.BOTTOM.setCoordinate(bottom);
        invalidate();
        if (listener != null) {
            listener.onCropWindowRectChanged(new Rect((int) left, (int) top, (int) right, (int) bottom));
        }
    }

    /**
     * If min exceeds max, min wins, since Math.max is applied last.
     */
    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN lets the gesture go on to the views below, so touches
        // pass through until a window exists.
        if (!windowChangeEnabled || !isEnabled() || !initialized) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                grabEdges(x, y);
                invalidate();
                // A touch that grabs no edge, such as one in the middle of the window, is refused.
                // The window therefore can't be moved as a whole, and the gesture goes on to the
                // views below.
                return horizontalEdge != null || verticalEdge != null;
            case MotionEvent.ACTION_MOVE:
                if (horizontalEdge == null && verticalEdge == null) {
                    return false;
                }
                moveEdges(x, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing clears the held edges; the redraw then hides guidelines shown only
                // while dragging.
                horizontalEdge = null;
                verticalEdge = null;
                invalidate();
                return true;
            default:
                return false;
        }
    }

    private void grabEdges(float x, float y) {
        horizontalEdge = null;
        verticalEdge = null;
        float left = Edge.LEFT.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();
        // Each edge's grab zone reaches touchPadding to both sides of it and past its ends, so a
        // touch near a corner falls in two zones and grabs both edges.
        boolean withinX = x > left - touchPadding && x < right + touchPadding;
        boolean withinY = y > top - touchPadding && y < bottom + touchPadding;
        // Left is tested before right, and top before bottom. On a window narrower than twice the
        // padding, a touch near both edges therefore grabs the left or top one.
        if (withinY && Math.abs(x - left) <= touchPadding) {
            verticalEdge = Edge.LEFT;
        } else if (withinY && Math.abs(x - right) <= touchPadding) {
            verticalEdge = Edge.RIGHT;
        }
        if (withinX && Math.abs(y - top) <= touchPadding) {
            horizontalEdge = Edge.TOP;
        } else if (withinX && Math.abs(y - bottom) <= touchPadding) {
            horizontalEdge = Edge.BOTTOM;
        }
        // With a fixed ratio only a corner can be dragged.
        if (fixedAspectRatio && (horizontalEdge == null || verticalEdge == null)) {
            horizontalEdge = null;
            verticalEdge = null;
        }
    }

    private void moveEdges(float x, float y) {
        // Each held edge is clamped so the side stays at least minSize long and within the image
        // and the maximum size. Example: right at 600, maxWidth 400, image left at 0 and minSize
        // 80 let left range from 200 to 520.
        float minSize = cornerSize * 2;
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();
        if (verticalEdge == Edge.LEFT) {
            left = clamp(x, Math.max(bitmapRect.left, maxWidth > 0 ? right - maxWidth : bitmapRect.left), right - minSize);
        } else if (verticalEdge == Edge.RIGHT) {
            right = clamp(x, left + minSize, Math.min(bitmapRect.right, maxWidth > 0 ? left + maxWidth : bitmapRect.right));
        }
        if (horizontalEdge == Edge.TOP) {
            top = clamp(y, Math.max(bitmapRect.top, maxHeight > 0 ? bottom - maxHeight : bitmapRect.top), bottom - minSize);
        } else if (horizontalEdge == Edge.BOTTOM) {
            bottom = clamp(y, top + minSize, Math.min(bitmapRect.bottom, maxHeight > 0 ? top + maxHeight : bitmapRect.bottom));
        }
        if (fixedAspectRatio) {
            // The height follows the width; the moved corner's vertical edge gives way.
            float ratio = (float) aspectRatioX / aspectRatioY;
            float height = (right - left) / ratio;
            // Only corners reach here, because grabEdges keeps only corners under a fixed ratio.
            // If the recomputed height would cross the image's top or bottom, the move is dropped
            // and the window keeps its last position.
            if (horizontalEdge == Edge.TOP) {
                top = bottom - height;
                if (top < bitmapRect.top) {
                    return;
                }
            } else {
                bottom = top + height;
                if (bottom > bitmapRect.bottom) {
                    return;
                }
            }
        }
        setWindow(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!initialized) {
            return;
        }
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();
        // The four bands don't overlap: top and bottom span the full width, and the side bands
        // only the window's height. The translucent dim is therefore applied once everywhere.
        Rect bg = backgroundRect.isEmpty() ? new Rect(0, 0, getWidth(), getHeight()) : backgroundRect;
        canvas.drawRect(bg.left, bg.top, bg.right, top, backgroundPaint);
        canvas.drawRect(bg.left, bottom, bg.right, bg.bottom, backgroundPaint);
        canvas.drawRect(bg.left, top, left, bottom, backgroundPaint);
        canvas.drawRect(right, top, bg.right, bottom, backgroundPaint);
        boolean dragging = horizontalEdge != null || verticalEdge != null;
        // Two lines each way split the window into thirds; a window 300 wide gets lines at left +
        // 100 and left + 200.
        if (guidelines == GUIDELINES_ALWAYS || (guidelines == GUIDELINES_ON_TOUCH && dragging)) {
            float thirdWidth = (right - left) / 3f;
            float thirdHeight = (bottom - top) / 3f;
            for (int i = 1; i <= 2; i++) {
                canvas.drawLine(left + thirdWidth * i, top, left + thirdWidth * i, bottom, guidelinePaint);
                canvas.drawLine(left, top + thirdHeight * i, right, top + thirdHeight * i, guidelinePaint);
            }
        }
        canvas.drawRect(left, top, right, bottom, borderPaint);
        // Each corner gets an L of two strokes, each half the corner size long, drawn over the
        // border.
        if (drawCorner) {
            float c = cornerSize / 2f;
            canvas.drawLine(left, top, left + c, top, cornerPaint);
            canvas.drawLine(left, top, left, top + c, cornerPaint);
            canvas.drawLine(right, top, right - c, top, cornerPaint);
            canvas.drawLine(right, top, right, top + c, cornerPaint);
            canvas.drawLine(left, bottom, left + c, bottom, cornerPaint);
            canvas.drawLine(left, bottom, left, bottom - c, cornerPaint);
            canvas.drawLine(right, bottom, right - c, bottom, cornerPaint);
            canvas.drawLine(right, bottom, right, bottom - c, cornerPaint);
        }
    }
}
