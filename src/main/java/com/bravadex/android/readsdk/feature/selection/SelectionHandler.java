/*
 * Keeps a text selection made of line rectangles and updates it from gestures. A double tap
 * selects the text under the finger. A down near a corner handle fixes an anchor at the opposite
 * corner, and scroll or fling then asks the reader for the rectangles between that anchor and the
 * finger. Every change goes through setSelectionRects, which pushes the rectangles to the
 * highlight layer and recomputes the corners, so setHighlightHandler must be called before any
 * gesture. drawMagnifier renders a scaled region of the front page with the selection on top.
 */
package com.bravadex.android.readsdk.feature.selection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.api.ReaderSettings2;
import com.bravadex.android.readsdk.api.SdkConfig;
import com.bravadex.android.readsdk.api.SdkSelectionInfo;
import com.bravadex.android.readsdk.content.Reader;
import com.bravadex.android.readsdk.feature.GestureAdapter;
import com.bravadex.android.readsdk.util.CollectionUtils;
import com.bravadex.android.readsdk.util.DisplayUtils;
import com.bravadex.android.readsdk.view.render.Geometry;

import java.util.List;

/**
 * 选区处理器。
 */
public class SelectionHandler extends GestureAdapter {
    /**
     * Top-left corner of the first rectangle; (0,0) when nothing is selected.
     */
    private final Point startPoint = new Point();
    /**
     * Bottom-right corner of the last rectangle; (0,0) when nothing is selected.
     */
    private final Point endPoint = new Point();
    private final Point touchPoint = new Point();
    private List<Rect> selectionRects;
    private HighlightLayer highlightHandler;
    private ReaderSdk host;
    private final Reader selectionProvider;
    /**
     * Fixed end of a drag; null until a handle is hit or the first scroll picks a direction.
     */
    private Point dragAnchor;

    public SelectionHandler(ReaderSdk host) {
        this.host = host;
        selectionProvider = host.getReaderController();
    }

    public void setHighlightHandler(HighlightLayer highlightHandler) {
        this.highlightHandler = highlightHandler;
    }

    public boolean hasSelection() {
        return !CollectionUtils.isEmpty(selectionRects);
    }

    public void clearSelection() {
        setSelectionRects(null);
    }

    public SdkSelectionInfo getSelectionInfo() {
        if (hasSelection()) {
            // Both points move one pixel inward so they lie inside the rectangles and not on their
            // edges, e.g. start (100,200) and end (400,260) query (101,201) and (399,259).
            final Point startPos = new Point(startPoint.x + 1, startPoint.y + 1);
            final Point endPos = new Point(endPoint.x - 1, endPoint.y - 1);
            return selectionProvider.getSelectionInfo(startPos, endPos);
        } else {
            return null;
        }
    }

    public Point getStartPoint() {
        return startPoint;
    }

    public Point getEndPoint() {
        return endPoint;
    }

    public List<Rect> getSelectionRects() {
        return selectionRects;
    }

    public float getStartHandleHeight() {
        // With no selection the radius falls back to 60; otherwise the first line's height is the
        // touch radius around the start handle.
        return CollectionUtils.isEmpty(selectionRects) ? 60f : selectionRects.get(0).height();
    }

    public float getEndHandleHeight() {
        return CollectionUtils.isEmpty(selectionRects) ? 60f :
                selectionRects.get(selectionRects.size() - 1).height();
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        // Consumes long presses without starting a selection.
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // A double tap on an existing selection is ignored; a down outside it clears it first.
        if (hasSelection()) {
            return false;
        }
        final List<Rect> quads = selectionProvider.getRectsAt(e.getX(), e.getY());
        if (!CollectionUtils.isEmpty(quads)) {
            setSelectionRects(quads);
            // A new selection has no anchor, so the first scroll picks one from its direction.
            dragAnchor = null;
            touchPoint.set((int) e.getX(), (int) e.getY());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (!hasSelection()) {
            return false;
        }
        int x = (int) e.getX();
        int y = (int) e.getY();
        dragAnchor = null;
        touchPoint.set(x, y);
        // Touching the start handle anchors the end corner so the drag moves the start, and the
        // end handle does the reverse. Start is checked first, so when both handles are in range
        // the start wins.
        if (isOnStartHandle(x, y)) {
            dragAnchor = new Point(endPoint.x - 1, endPoint.y - 1);
        } else if (isOnEndHandle(x, y)) {
            dragAnchor = new Point(startPoint.x + 1, startPoint.y + 1); // 锁定左上角
        } else if (!isInsideSelection(e.getX(), e.getY())) {
            setSelectionRects(null);
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // Delegates to onLongPress, whose result is discarded here.
        onLongPress(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Replayed as a scroll with negated velocities as distances. Scroll distances are old
        // minus new position, so a downward fling (positive velocityY) gives a negative distanceY,
        // the same sign as a downward scroll.
        return onScroll(e1, e2, -velocityX, -velocityY);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!hasSelection()) {
            return false;
        }
        final int x = (int) e2.getX();
        final int y = (int) e2.getY();
        if (dragAnchor == null) {
            // A negative distanceY means the finger moved down, so the end is extended and the
            // start is anchored. The finger must get past the last line: above its top, or within
            // its height left of its right edge, the scroll is ignored and no anchor is set.
            if (distanceY < 0) {
                final Rect quad = selectionRects.get(selectionRects.size() - 1);
                if (y < quad.top) {
                    return false;
                }
                if (y < quad.bottom && x < quad.right) {
                    return false;
                }
                dragAnchor = new Point(startPoint.x + 1, startPoint.y + 1); // 向下滑锁定左上角
            } else {
                // Upward or purely horizontal movement extends the start, anchored at the end
                // corner. It starts only when the finger is at or above the first line's top, or
                // within that line at or left of its left edge.
                final Rect quad = selectionRects.get(0);
                if (y > quad.bottom) {
                    return false;
                }
                if (y > quad.top && x > quad.left) {
                    return false;
                }
                dragAnchor = new Point(endPoint.x - 1, endPoint.y - 1); // 向上滑锁定右下角
            }
        }
        touchPoint.set(x, y);
        // An empty result keeps the previous rectangles, but the touch point and anchor are still
        // updated.
        final List<Rect> quads = selectionProvider.getSelectionRects(dragAnchor, touchPoint);
        if (!CollectionUtils.isEmpty(quads)) {
            setSelectionRects(quads);
        }
        return true;
    }

    protected boolean isOnStartHandle(float x, float y) {
        float d = distance(startPoint.x, startPoint.y, x, y);
        // The hit test is a circle around the corner whose radius is the first line's height.
        return d < getStartHandleHeight();
    }

    protected boolean isOnEndHandle(float x, float y) {
        float d = distance(endPoint.x, endPoint.y, x, y);
        return d < getEndHandleHeight();
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private boolean isInsideSelection(float x, float y) {
        if (CollectionUtils.isEmpty(selectionRects)) {
            return false;
        }
        ReaderSettings2 settings = host.getSettings();
        float left = settings.getLineSpacing() + settings.getPaddingTop();
        float right = settings.getPageWidth() - settings.getPaddingBottom();
        if (x < left || right < x) {
            return false;
        }
        final Rect firstQuad = selectionRects.get(0);
        final Rect lastQuad = selectionRects.get(selectionRects.size() - 1);
        // A single line uses plain rectangle containment, with right and bottom edges exclusive.
        if (selectionRects.size() == 1) {
            // 单行
            return firstQuad.contains((int) x, (int )y);
        }
        // 多行
        if (y < firstQuad.top) {
            // With several lines, the first line counts only right of its left edge, middle lines
            // count across the width already checked above, and the last line counts only left of
            // its right edge. E.g. if the first line spans y 100 to 140 and starts at x 300, a tap
            // at (250,120) is outside.
            return false;
        } else if (y < firstQuad.bottom) {
            return x > firstQuad.left;
        } else if (y < lastQuad.top) {
            return true;
        } else if (y < lastQuad.bottom) {
            return x < lastQuad.right;
        } else {
            return false;
        }
    }

    protected void setSelectionRects(List<Rect> rects) {
        // The caller's list is stored as it is. The highlight layer is updated before the corners,
        // and a null or empty list resets both corners to (0,0).
        selectionRects = rects;
        highlightHandler.setHighlights(rects);
        if (CollectionUtils.isEmpty(rects)) {
            startPoint.set(0, 0);
            endPoint.set(0, 0);
        } else {
            final Rect firstQuad = rects.get(0);
            // selectionRects was just set to rects, so this reads from the same list.
            final Rect lastQuad = selectionRects.get(selectionRects.size() - 1);
            startPoint.set(firstQuad.left, firstQuad.top);
            endPoint.set(lastQuad.right, lastQuad.bottom);
        }
    }

    private Paint highlightPaint;
    private Rect magnifierRect;

    public void drawMagnifier(Canvas screen, float scale, int cx, int cy) {
        if (!hasSelection()) {
            return;
        }
        if (highlightPaint == null) {
            highlightPaint = new Paint();
            highlightPaint.setStyle(Paint.Style.FILL);
            magnifierRect = new Rect();
        }
        // The source region is the canvas size divided by scale, so drawing it scaled fills the
        // canvas, e.g. a 400x200 canvas at scale 2 shows a 200x100 region centred on (cx, cy).
        int clipWidth = (int) (screen.getWidth() / scale);
        int clipHeight = (int) (screen.getHeight() / scale);
        int left = cx - clipWidth / 2;
        int top = cy - clipHeight / 2;

        ReaderSettings2 settings = host.getSettings();
        int leftMargin = DisplayUtils.dip2px(host.getContext(), settings.getLineSpacing());
        int topMargin = DisplayUtils.dip2px(host.getContext(), settings.getParagraphSpacing());

        // Keeps the region on the page: each edge is at least the dp margin and at most the screen
        // size minus the region size.
        left = clamp(left, leftMargin, Geometry.screenWidth - clipWidth);
        top = clamp(top, topMargin, Geometry.screenHeight - clipHeight);

        screen.save();
        screen.scale(scale, scale);
        // Scaling and then translating puts the region's top-left at the canvas origin, so the
        // page coordinates below draw directly.
        screen.translate(-left, -top);

        final Bitmap page = selectionProvider.getFrontBitmap();
        magnifierRect.set(0, 0, page.getWidth(), page.getHeight());
        // The front bitmap is drawn at its own size at the origin, so selection rectangles in page
        // coordinates line up with it.
        screen.drawBitmap(page, null, magnifierRect, null);

        // Uses the same color as the surface highlights.
        highlightPaint.setColor(highlightHandler.getHighlightColor());
        for (Rect r : selectionRects) {
            screen.drawRect(r, highlightPaint);
        }
        if (SdkConfig.DEBUG) {
            screen.drawCircle(cx, cy, 5, highlightPaint);
        }
        // Matches the save above so the scale and translate end with this call.
        screen.restore();
    }

    private int clamp(int coord, int min, int max) {
        if (coord < min) {
            return min;
        } else if (coord > max) {
            return max;
        } else {
            return coord;
        }
    }

}
