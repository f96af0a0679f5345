/*
 * Stacks three image views (previous, current, next) and blends between them by alpha. A progress
 * value is clamped to 0..100 and turned into an alpha for the view fading in, while the current
 * view gets the rest. The setters for the previous and next images hide those views until a fade
 * makes them visible again. setCurrentView resets the stack so only the current image shows at
 * full opacity.
 */
package com.bravadex.tmreader.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melnetro.android.lib.R;

public class TripleCrossFadeView extends FrameLayout {

    private ImageView prevView;
    private ImageView currentView;
    private ImageView nextView;


    public TripleCrossFadeView(Context context) {
        super(context);
        init(context);
    }

    public TripleCrossFadeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TripleCrossFadeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_crossfade_triple, this);
        // The previous image lives in front_view and the next image in back_view.
        prevView = (ImageView) findViewById(R.id.front_view);
        currentView = (ImageView) findViewById(R.id.current_view);
        nextView = (ImageView) findViewById(R.id.back_view);
    }

    public void crossFadeToPrev(int process) {
        // Example: a progress of 25 gives alpha 0.25, so the current view is at 0.75. A progress
        // of 130 clamps to 100, so the previous view is fully opaque and the current view is
        // transparent.
        final float alpha = ((float) clampProgress(process)) / 100;
        prevView.setAlpha(alpha);
        currentView.setAlpha(1.0f - alpha);
        // The next view is only made transparent here; its visibility is left as it was.
        nextView.setAlpha(0);
        prevView.setVisibility(VISIBLE);
    }

    private int clampProgress(int process) {
        return Math.max(0, Math.min(100, process));
    }

    public void crossFadeToNext(int process) {
        final float alpha = ((float) clampProgress(process)) / 100;
        prevView.setAlpha(0);
        currentView.setAlpha(1.0f - alpha);
        nextView.setAlpha(alpha);
        nextView.setVisibility(VISIBLE);
    }

    public void setPrevView(Drawable drawable) {
        // The view stays hidden until crossFadeToPrev shows it again.
        prevView.setVisibility(GONE);
        prevView.setImageDrawable(drawable);
    }

    public void setNextView(Drawable drawable) {
        nextView.setVisibility(GONE);
        nextView.setImageDrawable(drawable);
    }

    public ImageView getPrevView() {
        return prevView;
    }

    public ImageView getNextView() {
        return nextView;
    }

    public void setCurrentView(Drawable drawable) {
        currentView.setImageDrawable(drawable);
        // Fading to next at 0 sets the current view to alpha 1 and the other two to 0. It also
        // makes the next view VISIBLE, which is why both side views are hidden again right after.
        crossFadeToNext(0);
        prevView.setVisibility(GONE);
        nextView.setVisibility(GONE);
    }

    public ImageView getCurrentView() {
        return currentView;
    }
}
