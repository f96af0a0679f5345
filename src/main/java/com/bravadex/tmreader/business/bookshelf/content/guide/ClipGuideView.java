/*
 * Draws a full-window overlay that paints a mask colour everywhere except a rounded rectangle,
 * outlines that rectangle and draws a guide icon offset from it. The static show builds the view
 * from ClipGuideParams, adds it to the window and fires onShown. hide finds the view by the target
 * id, which the view adopts as its own id, removes it and fires onDismiss. Tapping the overlay
 * calls hide.
 */
package com.bravadex.tmreader.business.bookshelf.content.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bravadex.android.utils.ViewUtils;
import com.bravadex.android.utils.b.ViewCompatHelper;
import com.melnetro.android.main.R;

public class ClipGuideView extends View {

    private static final float CLIP_STROKE_WIDTH = 1.0F;
    /**
     * Cut-out in canvas coordinates. onDraw draws nothing while it is empty, which happens when
     * neither setup path fills it.
     */
    private final RectF highlightRect = new RectF();
    /**
     * Only the rectangle path replaces this value, so the anchor-view path keeps 100.
     */
    private float cornerRadius = 100F;
    private final Path clipPath = new Path();
    private ClipGuideListener listener;
    private int offsetX;
    private int offsetY;
    private final Paint mPaint = new Paint();
    private Drawable guideIcon;
    private int maskColor;
    private Context mContext;

    /**
     * A mode other than MODE_NONE is treated as the anchor view's id; otherwise anchorRect is
     * used. With MODE_NONE and a null anchorRect neither setup runs, so the view gets no id, click
     * handler, icon or mask colour, and it draws nothing.
     */
    public ClipGuideView(Window window, ClipGuideParams params, ClipGuideListener listener) {
        super(window.getContext());
        mContext = window.getContext();
        int mode = params.getMode();
        RectF anchorRect = params.getAnchorRect();
        offsetX = params.getOffsetX();
        offsetY = params.getOffsetY();

        if (mode != ClipGuideParams.MODE_NONE) {
            showWithAnchor(window, params.getTargetId(), params.getMode(), params.getImageResId());
        } else if (anchorRect != null) {
            showWithRect(window, params.getTargetId(), params.getAnchorRect(), params.getRadius(), params.getImageResId());
        }

        setListener(listener);
    }

    /**
     * Adds a view only when none with the target id exists yet, so repeated calls do not stack
     * overlays. It returns true either way.
     */
    public static boolean show(Window window, ClipGuideParams params, ClipGuideListener listener) {

        if (!hasGuideView(window, params.getTargetId())) {

            ClipGuideView view = new ClipGuideView(window, params, listener);

            ViewUtils.addViewToWindow(window, view);

            view.onShown();
        }

        return true;
    }

    void setListener(ClipGuideListener listener) {
        this.listener = listener;
    }

    /**
     * Any view carrying targetId is hidden and detached, but onDismiss fires only for a
     * ClipGuideView. Returns false when no view with that id is found.
     */
    public static boolean hide(Window window, int targetId) {
        if (hasGuideView(window, targetId)) {

            View view = window.findViewById(targetId);

            if (view != null) {

                view.setVisibility(View.GONE);

                ViewUtils.removeFromParent(view);

                if (view instanceof ClipGuideView) {
                    ((ClipGuideView) view).onDismiss();
                }

                return true;
            }
        }

        return false;
    }

    private void onShown() {
        if (listener != null) {
            listener.onShown();
        }
    }

    private void onDismiss() {
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public static boolean hasGuideView(Window window, int targetId) {
        return null != window.findViewById(targetId);
    }

    /**
     * mode is left at MODE_NONE, so a view built from these params takes the anchorRect path.
     */
    public static ClipGuideParams createParams(int targetId, RectF anchorRect, float radius, int resId,
                                               int xOffset, int yOffset) {

        ClipGuideParams params = new ClipGuideParams();

        params.setTargetId(targetId);

        params.setAnchorRect(anchorRect);

        params.setImageResId(resId);

        params.setOffsetX(xOffset);

        params.setOffsetY(yOffset);

        params.setRadius(radius);
        return params;
    }

    /**
     * Copies the four edges instead of keeping anchorRect, so later changes to the caller's RectF
     * do not move the cut-out.
     */
    private void showWithRect(final Window window,
                              final int targetId,
                              RectF anchorRect,
                              float cornerRadius,
                              int resId) {

        setupView(window, targetId, resId);
        this.highlightRect.left = anchorRect.left;
        this.highlightRect.top = anchorRect.top;
        this.highlightRect.right = anchorRect.right;
        this.highlightRect.bottom = anchorRect.bottom;
        this.cornerRadius = cornerRadius;
    }

    private void setupView(final Window window, final int targetId, int resId) {

        // Software rendering, so the XOR path clip in onDraw is drawn by the software canvas
        // rather than the hardware pipeline, whose support for such clip operations is limited.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        //点击即隐藏引导
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipGuideView.hide(window, targetId);
            }
        });
        // The bounds sit at the origin with the intrinsic size, and applyOffset translates the
        // canvas to place the icon. A null drawable only skips the icon in onDraw.
        guideIcon = ContextCompat.getDrawable(mContext, resId);
        if (guideIcon != null) {
            guideIcon.setBounds(0, 0, guideIcon.getIntrinsicWidth(), guideIcon.getIntrinsicHeight());
        }
        maskColor = ContextCompat.getColor(window.getContext(), R.color.clip_guide_bg_color);
        setId(targetId);
    }

    /**
     * The empty Rect at 0,0 is shifted by offsetDescendantRectToMyCoords to the anchor's top-left
     * in the content view, and the anchor's width and height give the far edges. Example: a 200 by
     * 80 anchor at 40,300 yields 40,300,240,380. If either view is missing, the cut-out stays
     * empty.
     */
    private void showWithAnchor(final Window window,
                                final int targetId,
                                int anchorId,
                                int resId) {
        setupView(window, targetId, resId);
        ViewGroup parent = window.findViewById(android.R.id.content);
        View anchorView = window.findViewById(anchorId);
        if ((anchorView != null) && (parent != null)) {
            Rect rect = new Rect();
            parent.offsetDescendantRectToMyCoords(anchorView, rect);
            highlightRect.left = rect.left;
            highlightRect.top = rect.top;
            highlightRect.right = highlightRect.left + anchorView.getWidth();
            highlightRect.bottom = highlightRect.top + anchorView.getHeight();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!highlightRect.isEmpty()) {
            this.clipPath.reset();
            this.clipPath.addRoundRect(this.highlightRect, cornerRadius, cornerRadius, Path.Direction.CCW);
            // save and restore confine the clip to the mask fill, so the outline and icon are
            // drawn unclipped. XOR with the path leaves only the area outside the rounded
            // rectangle paintable.
            canvas.save();
            ViewCompatHelper.clipPathSafely(canvas, this.clipPath, Region.Op.XOR);
            canvas.drawColor(maskColor);
            canvas.restore();
            mPaint.setColor(ContextCompat.getColor(mContext, R.color.clip_guide_clip_color));
            mPaint.setStrokeWidth(CLIP_STROKE_WIDTH);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setAntiAlias(true);

            canvas.drawPath(clipPath, mPaint);

            if (guideIcon != null) {
                canvas.save();
                applyOffset(canvas);
                guideIcon.draw(canvas);
                canvas.restore();
            }
        }
    }

    /**
     * x starts at the cut-out's left plus offsetX. A positive offsetY counts down from the bottom
     * edge; zero or negative counts from the top edge. Example: a cut-out of 100,200,300,260 with
     * offsets 30 and 12 puts the icon at 130,272, while offsetY -40 puts it at 130,160.
     */
    private void applyOffset(Canvas canvas) {
        final float left = highlightRect.left + offsetX;
        final float top = offsetY > 0 ? (highlightRect.bottom + offsetY) : (highlightRect.top + offsetY);

        canvas.translate(left, top);
    }

    public static class ClipGuideParams {

        /**
         * 自定义锚点区域，显示提示
         */
        public static final int MODE_NONE = 0;

        private float radius;
        /**
         * 锚点视图的Id，为 MODE_NONE 时使用自定义锚点区域
         */
        private int mode;
        /**
         * 自定义锚点的区域
         */
        private RectF anchorRect;
        /**
         * 展示的资源Id
         */
        private int imageResId;
        /**
         * 相对锚点区域的偏移值
         */
        private int offsetX;
        /**
         * 相对锚点区域的偏移值
         */
        private int offsetY;
        /**
         * 引导视图的Id
         */
        private int targetId;

        public void setRadius(float radius) {
            this.radius = radius;
        }

        public float getRadius() {
            return radius;
        }

        public int getTargetId() {
            return targetId;
        }

        public void setTargetId(int targetId) {
            this.targetId = targetId;
        }

        public int getMode() {
            return mode;
        }

        public RectF getAnchorRect() {
            return anchorRect;
        }

        public void setAnchorRect(RectF anchorRect) {
            this.anchorRect = anchorRect;
        }

        public int getImageResId() {
            return imageResId;
        }

        public void setImageResId(int imageResId) {
            this.imageResId = imageResId;
        }

        public int getOffsetX() {
            return offsetX;
        }

        public void setOffsetX(int offsetX) {
            this.offsetX = offsetX;
        }

        public int getOffsetY() {
            return offsetY;
        }

        public void setOffsetY(int offsetY) {
            this.offsetY = offsetY;
        }
    }

    /**
     * onShown fires from show after the view is added. onDismiss fires from hide, including when a
     * tap on the overlay calls hide.
     */
    public interface ClipGuideListener {
        void onShown();

        void onDismiss();
    }
}
