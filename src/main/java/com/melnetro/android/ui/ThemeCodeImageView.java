/*
 * An ImageView that stores an icon code and a day-mode flag for callers to set and read; neither
 * setter changes the drawable or redraws the view.
 */
package com.melnetro.android.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 根据代码使用切换图标的 ImageView
 */
public class ThemeCodeImageView extends AppCompatImageView {
    private int iconCode;
    private boolean dayMode;

    public void setDayMode(boolean mode) {
        dayMode = mode;
    }

    public boolean getDayMode() {
        return dayMode;
    }

    public void setIconCode(int iconCode) {
        this.iconCode = iconCode;
    }

    public int getIconCode() {
        return iconCode;
    }

    /**
     * Passes a null Context to the superclass.
     */
    protected ThemeCodeImageView() {
        super(null);
    }

    public ThemeCodeImageView(Context context) {
        super(context);
    }

    public ThemeCodeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
