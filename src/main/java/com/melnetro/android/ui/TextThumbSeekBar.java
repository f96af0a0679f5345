/*
 * Seek bar that paints a rounded pill at the current thumb position with a text label inside, and
 * hides the label while the user drags. It registers itself as the underlying change listener and
 * keeps any listener set from outside as a second target, forwarding each progress and tracking
 * callback to it. Each progress change first recomputes the pill's centre x from progress, max and
 * padding. It then rebuilds the label from a ThumbTextRule or, without one, from progress plus
 * one, notifying a ThumbPosListener along the way.
 */
package com.melnetro.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.bravadex.android.utils.DisplayUtils;

/**
 * 可以显示Text和Pos的Thumb
 */
public class TextThumbSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {
    private Paint textPaint;
    private Paint bgPaint;
    private int horizontalPadding = 25;// 背景的宽度是在文字宽度基础上往左右扩展的大小
    /**
     * True between the start and stop of a touch drag; onDraw skips the label while it is set.
     */
    private boolean tracking;
    /**
     * Pill centre in view pixels, recomputed on layout change, on progress changes and when
     * tracking starts or stops.
     */
    private float thumbCenterX;
    private float thumbPosY;
    private ThumbTextRule textRule;
    private String text = "";
    private ThumbPosListener thumbPosListener;
    private OnSeekBarChangeListener userListener;
    private int extraPadding = 15;
    /**
     * Pill height in pixels, from 17dp.
     */
    private int thumbHeight;

    public TextThumbSeekBar(Context context) {
        super(context);
        init();
    }

    public TextThumbSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextThumbSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        textPaint = new Paint();
        textPaint.setTextSize(DisplayUtils.dip2px(getContext(), 12));
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setAntiAlias(true);
        bgPaint = new Paint();
        bgPaint.setColor(0xFF000000);
        bgPaint.setAntiAlias(true);
        thumbHeight = DisplayUtils.dip2px(getContext(), 17);
        // Goes through super because the overridden setter below only stores a user listener.
        super.setOnSeekBarChangeListener(this);
        updateText(getProgress());
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        // Does not replace the internal listener; this seek bar keeps receiving the callbacks and
        // passes each one on to the stored listener.
        userListener = listener;
    }

    public void setThumbPosListener(ThumbPosListener listener) {
        thumbPosListener = listener;
    }

    public void setTextThumbRule(ThumbTextRule rule) {
        // Rebuilds the label right away from the current progress with the new rule.
        textRule = rule;
        updateText(getProgress());
    }

    public void setPaintColors(int textColor, int backgroundColor) {
        textPaint.setColor(textColor);
        bgPaint.setColor(backgroundColor);
    }

    public void setProgressBarStyleResId(int resId) {
        Drawable newDrawable = ContextCompat.getDrawable(getContext(), resId);
        if (newDrawable != null) {
            // The new drawable takes over the old one's bounds, and they are applied again after
            // setProgressDrawable in case that call changed them.
            Rect rect = getProgressDrawable().getBounds();
            newDrawable.setBounds(rect);
            setProgressDrawable(newDrawable);
            getProgressDrawable().setBounds(rect);
        }
    }

    public boolean isTracking() {
        return tracking;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The thumb position depends on the width, so it is only recomputed when the bounds
        // changed.
        if (changed) {
            updateThumbCenterX();
            invalidate();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Self-registration also happens in init(), so an instance built in code gets progress
        // callbacks too; repeating it here is harmless.
        super.setOnSeekBarChangeListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect textRect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textRect);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        // Centres the font box vertically, e.g. height 40, top -11, bottom 3 gives (40 - 3 - 11) /
        // 2 + 11 = 24 as the baseline.
        int baseline = (canvas.getHeight() - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top;
        RectF rect = computeThumbRect(canvas, textRect, thumbCenterX);
        // A corner radius of half the height rounds the short ends into semicircles; the pill is
        // drawn even while tracking.
        canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2, bgPaint);
        if (!tracking) {
            // The centre alignment set above lets the text be drawn at the pill's centre x.
            canvas.drawText(text, thumbCenterX, baseline, textPaint);
        }
    }

    public float getThumbPosCenterX() {
        return thumbCenterX;
    }

    /**
     * 计算thumb区域的矩形，根据文字宽度来计算
     * 背景高度默认17dp
     */
    private RectF computeThumbRect(Canvas canvas, Rect textRect, float centerX) {
        RectF rectF = new RectF();
        // The pill spans the text width plus horizontalPadding on each side, using integer halves,
        // e.g. text 20 px wide at centre 85 gives left 60 and right 110.
        rectF.left = centerX - textRect.width() / 2 - horizontalPadding;
        rectF.right = centerX + textRect.width() / 2 + horizontalPadding;
        // Vertically it is centred on the view with height thumbHeight, independent of the text
        // height.
        rectF.top = getHeight() / 2 - thumbHeight / 2;
        rectF.bottom = getHeight() / 2 + thumbHeight / 2;
        return rectF;
    }

    private void updateThumbCenterX() {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Example: width 300, padding 20 on each side, progress 25 of max 100 gives 0.25 * 260 +
        // 20 = 85.
        float percent = (float) getProgress() / getMax();
        thumbCenterX = percent * contentWidth + getPaddingLeft();
    }

    private void updateText(int progress) {
        if (thumbPosListener != null) {
            // Reports the stored centre, so callers recompute it first, as onProgressChanged does.
            thumbPosListener.onThumbPosChanged(thumbCenterX, thumbPosY);
        }
        if (textRule != null) {
            String rst = textRule.getText(progress);
            // A null label from the rule becomes an empty string, since onDraw measures the text.
            text = rst == null ? "" : rst;
        } else {
            // Without a rule the label counts from 1, so progress 0 shows "1".
            text = progress + 1 + "";
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The outside listener hears of the change before the position and label are refreshed.
        if (userListener != null) {
            userListener.onProgressChanged(seekBar, progress, fromUser);
        }
        updateThumbCenterX();
        updateText(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
        updateThumbCenterX();
        if (userListener != null) {
            userListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        tracking = false;
        updateThumbCenterX();
        if (userListener != null) {
            userListener.onStopTrackingTouch(seekBar);
        }
    }

    /**
     * Maps a progress value to the label; returning null shows no text.
     */
    public interface ThumbTextRule {
        String getText(int progress);
    }

    /**
     * Receives the pill centre x and the stored y each time the label is rebuilt.
     */
    public interface ThumbPosListener {
        void onThumbPosChanged(float posX, float posY);
    }
}
