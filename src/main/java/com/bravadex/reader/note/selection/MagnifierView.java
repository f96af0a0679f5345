/*
 * A floating circular magnifier, placed directly above the touch point, in which the selection
 * handler draws the text under the finger at twice its size. It adds itself to the activity's
 * content view on the first show and afterwards only toggles its visibility. It draws only while
 * the handler reports a selection.
 */
package com.bravadex.reader.note.selection;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.readsdk.feature.selection.SelectionHandler;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.tmreader.reader.note.R;

/**
 * 手指触摸屏幕时，同时在正上方一定距离处以放大两倍的形式显示触摸位置的文字内容。
 */
public class MagnifierView extends View {

    private final SelectionHandler renderer;
    private final int magnifierWidth;
    private final int magnifierHeight;
    private final Activity activity;
    /**
     * Oval clip defined on a 252-unit grid and scaled to the view size; at 252 px it spans x 15 to
     * 237 and y 10 to 232.
     */
    private Path clipPath = new Path();
    private int touchX;
    private int touchY;
    private Drawable magnifierFrame;

    public MagnifierView(Activity activity, SelectionHandler renderer, boolean guessNight) {
        super(activity);

        this.activity = activity;
        this.renderer = renderer;

        magnifierWidth = DisplayUtils.dip2px(activity, 126);
        magnifierHeight = DisplayUtils.dip2px(activity, 126);

        clipPath.addOval(15f * magnifierWidth / 252f, 10f * magnifierHeight / 252f,
                237f * magnifierWidth / 252f, 232f * magnifierHeight / 252f,
                Path.Direction.CW);

        setThemeInfo(guessNight);
    }

    public void showAt(int x, int y) {
        touchX = x;
        touchY = y;

        if (getParent() == null) {
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(magnifierWidth,
                    magnifierHeight);
            activity.addContentView(this, lp);
        } else {
            setVisibility(VISIBLE);
        }

        // This cast holds in both branches because the first show installs the MarginLayoutParams
        // created above.
        ViewGroup.MarginLayoutParams layoutParam = (ViewGroup.MarginLayoutParams) getLayoutParams();
        updatePosition(layoutParam, x, y);

        // invalidate redraws the magnified text for the new touch point, and requestLayout applies
        // the changed margins.
        invalidate();

        requestLayout();
    }

    /**
     * Example: a touch at (300, 500) with a 252 px magnifier gives margins (174, 248); near the
     * top edge topMargin becomes negative.
     */
    private void updatePosition(ViewGroup.MarginLayoutParams layoutParam, int x, int y) {
        // 让触摸位置居于放大镜的中心线上。
        layoutParam.leftMargin = x - magnifierWidth / 2;
        // 放大镜位于触摸点正上方。
        layoutParam.topMargin = y - magnifierHeight;
    }

    public void dismiss() {
        setVisibility(GONE);
    }

    public void setThemeInfo(boolean isNightMode) {
        int resid = isNightMode ? R.drawable.note_magnifier_night : R.drawable.note_magnifier_day;
        magnifierFrame = ContextCompat.getDrawable(getContext(), resid);
        // Bounds are set once here so that onDraw can draw the frame over the full view.
        magnifierFrame.setBounds(0, 0, magnifierWidth, magnifierHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!renderer.hasSelection()) {
            return;
        }

        canvas.save();
        canvas.clipPath(clipPath);
        // Draws at scale 2 around the touch point. The clip set just before keeps the text inside
        // the oval, and restore removes the clip before the frame is drawn.
        renderer.drawMagnifier(canvas, 2, touchX, touchY);
        canvas.restore();

        // 用来在放大镜周边绘制边框
        if (magnifierFrame != null) {
            magnifierFrame.draw(canvas);
        }
    }


}
