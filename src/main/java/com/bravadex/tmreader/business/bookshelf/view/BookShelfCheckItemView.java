/*
 * A cover cell that keeps the fixed cover aspect of 92 wide by 120 tall. It draws pressed and
 * checked overlays above its children. onMeasure fits the ratio to whichever side is constrained
 * and forces exact specs on the children. onLayout sizes both overlay drawables to the full cell,
 * and dispatchDraw paints them after the children so they sit on top. setPressed triggers a redraw
 * so the pressed overlay follows the touch state.
 */
package com.bravadex.tmreader.business.bookshelf.view;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.melnetro.android.AppConfig;

public class BookShelfCheckItemView extends RelativeLayout {
    private static final boolean DEBUG = AppConfig.DEBUG;
    private CheckBox mCheckBox;
    private View mCheckMask;
    private boolean mChecked;
    private Drawable mPressedDrawable;
    private Drawable mCheckedDrawable;

    protected BookShelfCheckItemView() {
        super(null);
    }

    /**
     * Updates the checkbox and the mask view only; the overlay drawn in dispatchDraw depends on
     * mChecked.
     */
    public void setChecked(boolean checked) {
        mCheckBox.setChecked(checked);
        mCheckMask.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mChecked && mCheckedDrawable != null) {
            mCheckedDrawable.draw(canvas);
        }
        // The pressed overlay is drawn last, above the checked overlay, and only while the cell is
        // enabled.
        if (isPressed() && isEnabled() && mPressedDrawable != null) {
            mPressedDrawable.draw(canvas);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mPressedDrawable != null) {
            // Bounds are local, starting at 0, 0, because the drawable is painted on this view's
            // own canvas.
            mPressedDrawable.setBounds(0, 0, r - l, b - t);
        }
        if (mCheckedDrawable != null) {
            mCheckedDrawable.setBounds(0, 0, r - l, b - t);
        }
    }

    /**
     * The width wins whenever it is EXACTLY or AT_MOST, even if the height is also set. The height
     * is used only when the width is UNSPECIFIED.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {     /** 获取测量模式 */
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        /** 获取宽高值（尺寸） */
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        /** 当前View的真实宽高 */
        boolean widthFit = false;
        int measureWidth = 0;
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            widthFit = true;  //以宽为参照物如果宽（数值）确着了实确定高度（数值）
        } else if (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) {
            widthFit = false;  //以高为参照物如果高（数值）确着了实确定宽度（数值）
        } else {    //上面两种情况都没有，说明宽高都是未知数，抛出异常
            throw new IllegalStateException("width or height needs to be set to match_parent or a specific dimension");
        }
        int measureHeight = 0;
        if (widthFit) {   //以宽为参照物
            measureWidth = widthSize;
            // Integer math: a width of 276 gives a height of 276 × 120 / 92 = 360.
            measureHeight = widthSize * 120 / 92;  //通过宽和封面的长宽比进行计算高度
            int maxHeight = heightSize;  //高的最大值不能超过maxHeight，如果超过了对高重新设置
            // A heightSize of 0 means no cap. For example, width 276 with heightSize 300 gives
            // 360, which is above 300, so the width becomes (int)(230 + 0.5) = 230 and the height
            // becomes 300.
            if (maxHeight > 0 && measureHeight > maxHeight) {
                measureWidth = (int) ((float) maxHeight * 92 / 120 + 0.5f);  //通过高和封面自身的比例算出宽度
                measureHeight = maxHeight;
            }
        } else {
            measureHeight = heightSize;
            measureWidth = heightSize * 92 / 120;  //通过高和封面自身的比例算出宽度
        }
        // Both sides are passed as EXACTLY, so RelativeLayout lays out the children inside the
        // computed cover size.
        final int widthSpecSize = MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.EXACTLY);
        final int heightSpecSize = MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthSpecSize, heightSpecSize);
    }
}
