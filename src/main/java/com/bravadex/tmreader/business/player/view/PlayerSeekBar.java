/*
 * SeekBar that hides its own thumb and shows two floating TextViews in its parent instead. One is
 * a progress/max label, repositioned on every draw. The other is a tips bubble that fades in while
 * the user drags and shows the dragged position. setOnSeekBarChangeListener keeps the caller's
 * listener and registers this class, whose callbacks pass each event on first and then update the
 * bubble. Both TextViews are added to the parent ViewGroup lazily, only when the parent is a
 * ViewGroup.
 */
package com.bravadex.tmreader.business.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.tmreader.business.player.utils.TimeFormatter;
import com.melnetro.android.utils.ScreenUtils;
import com.melnetro.android.main.R;

public class PlayerSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    private Context mContext;
    private TextView progressThumbText;
    /**
     * Track length used by thumbX. createThumbText stores the screen height here, but
     * createTipsView runs after it and overwrites it with the screen width.
     */
    private int screenSize;
    private int thumbTextWidth;
    private int thumbTextHeight;
    private int tipsWidth;
    private int tipsHeight;
    private TextView progressTipsView;
    /**
     * Distance in px (50 dp) that the tips bubble sits above the progress label.
     */
    private int tipsOffsetY;
    
    private SeekBar.OnSeekBarChangeListener seekListener;


    public PlayerSeekBar(Context context) {
        this(context,null);
    }

    public PlayerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        tipsOffsetY = CommonUtils.dip2px(mContext, 50);
        progressThumbText = createThumbText(context);
        progressTipsView = createTipsView(context);
        refreshTheme();
    }

    private TextView createThumbText(Context context) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        textView.setGravity(Gravity.CENTER);
        screenSize = ScreenUtils.getScreenSize(context).height();
        thumbTextHeight = CommonUtils.dip2px(context, 16);
        thumbTextWidth = CommonUtils.dip2px(context, 70);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(thumbTextWidth, thumbTextHeight);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    public void refreshTheme() {
        // Only the day variants are applied. The old progress drawable's bounds are copied onto
        // the new one so it keeps its current size and position.
        Drawable progressBg = getResources().getDrawable(R.drawable.player_seekbar_progress_day);
        Rect bounds = getProgressDrawable().getBounds();
        setProgressDrawable(progressBg);
        getProgressDrawable().setBounds(bounds);

        progressThumbText.setBackgroundResource(R.drawable.player_bg_progress_thumb_day_shape);
        progressThumbText.setTextColor(getResources().getColor(
                R.color.reader_bg_color_day));

        progressTipsView.setBackgroundResource(R.drawable.player_bg_progress_tips_day_shape);
        progressTipsView.setTextColor(getResources().getColor(
                R.color.reader_bg_color_day));
    }
    


    private TextView createTipsView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setGravity(Gravity.CENTER);
        screenSize = ScreenUtils.getScreenSize(context).width();
        tipsHeight = CommonUtils.dip2px(context, 25);
        tipsWidth = CommonUtils.dip2px(context, 54);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(tipsWidth, tipsHeight);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        // The caller's listener is stored and this view is registered in its place, so the bubble
        // logic runs on every change.
        this.seekListener = l;
        super.setOnSeekBarChangeListener(this);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateThumbText();
    }

    /**
     * Runs on each draw: it makes the stock thumb transparent and, once the bar has a height,
     * moves the label to the current progress.
     */
    private void updateThumbText() {
        //隐藏默认的thumb
        getThumb().setAlpha(0);
        //尚未布局时不显示进度文字
        if (!hasHeight()) {
            return;
        }

        // The label is added only while it has no parent, so repeated draws attach it once.
        if (getParent() != null && getParent() instanceof ViewGroup &&
                progressThumbText.getParent() == null) {
            ((ViewGroup) getParent()).addView(progressThumbText);
        }

        progressThumbText.setText(getProgressText());
        progressThumbText.setX(thumbX(thumbTextWidth));
        progressThumbText.setY(getProgressY());
    }
    
    private boolean hasHeight() {
        return getHeight() > 0;
    }


   
    /**
     * Maps progress onto the track so the view's left edge moves from 0 to screenSize minus its
     * width. A 1080 px track, a 210 px label and progress 50 of 100 give x = 870 * 0.5 = 435.
     */
    private int thumbX(int drawableWidth) {
        float progress = (float) getProgress() / getMax();
        return (int) ((screenSize - drawableWidth) * progress);
    }

    /**
     * Centers the label vertically on the bar, using the bar's y within the parent. For example, y
     * 400, height 60 and label height 48 give 400 + 30 - 24 = 406.
     */
    private int getProgressY() {
        return (int) getY() + getHeight() / 2 - thumbTextHeight / 2;
    }

    private int getTipsProgressY() {
        return getProgressY() - tipsOffsetY;
    }

    /**
     * Elapsed and total, each formatted by formatDurationHms and joined with a slash.
     */
    private String getProgressText() {
        return TimeFormatter.formatDurationHms(getProgress()) + "/" + TimeFormatter.formatDurationHms(getMax());
    }

    /**
     * Attaches the bubble on first use, places it above the progress label at the thumb position,
     * and fades it in from fully transparent over 200 ms.
     */
    private void showTips() {
        if (getParent() != null && getParent() instanceof ViewGroup &&
                progressTipsView.getParent() == null) {
            ((ViewGroup) getParent()).addView(progressTipsView);
        }
        progressTipsView.setY(getTipsProgressY());
        progressTipsView.setX(thumbX(tipsWidth));
        progressTipsView.setAlpha(0);
        progressTipsView.animate().alpha(1).setDuration(200).start();
    }

    private void updateTipsText(int progress) {
        progressTipsView.setY(getTipsProgressY());
        progressTipsView.setX(thumbX(tipsWidth));
        progressTipsView.setText(TimeFormatter.formatDurationHms(progress));
    }

    /**
     * Fades the bubble out but leaves it attached, so the next showTips reuses it.
     */
    private void hideTips() {
        progressTipsView.animate().alpha(0).setDuration(200).start();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,  boolean fromUser) {
        if(seekListener != null) {
            seekListener.onProgressChanged(seekBar, progress , fromUser);
        }
        // Progress changes not made by the user still reach the caller but do not move or relabel
        // the bubble.
        if (!fromUser) {
            return;
        }
        updateTipsText(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if(seekListener != null) {
            seekListener.onStartTrackingTouch(seekBar);
        }
        showTips();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(seekListener != null) {
            seekListener.onStopTrackingTouch(seekBar);
        }
        hideTips();
    }
}
