/*
 * A plain mutable holder for one tab's settings. The setters do no checking, and values are read
 * back through the getters.
 */
package com.bravadex.android.ui.common.viewpager;

import android.content.res.ColorStateList;

/**
 * One tab of a PagerTabBar: its title and how it looks. -1 sizes keep the bar's defaults.
 */
public class PagerTabItem {

    private String title;
    private int textSize = -1;
    /**
     * Stays null until set, so readers must handle a tab with no colour list.
     */
    private ColorStateList textColorStateList;
    /**
     * Both colour defaults are ARGB ints with full alpha.
     */
    private int textColor = 0xFF333333;
    private int selectedTextColor = 0xFFFF5500;
    private int tabHeight = -1;
    private int iconSize = -1;
    /**
     * The default 0 is never a valid Android resource id.
     */
    private int backgroundResId;
    /**
     * False unless changed inside this class, since no setter exists for it.
     */
    private boolean redDotShown;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public ColorStateList getTextColorStateList() {
        return textColorStateList;
    }

    public void setTextColorStateList(ColorStateList colors) {
        textColorStateList = colors;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getSelectedTextColor() {
        return selectedTextColor;
    }

    public void setTabHeight(int tabHeight) {
        this.tabHeight = tabHeight;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public void setBackgroundResId(int resId) {
        backgroundResId = resId;
    }

    public boolean isRedDotShown() {
        return redDotShown;
    }
}
