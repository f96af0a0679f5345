/*
 * Maps a theme id or a light/dark flag to colour ints and to the close-arrow drawable used by the
 * countdown panel. The two theme-id methods resolve colour resource ids from ThemeHelper through
 * ContextCompat, so they need a live Context, while the flag-based methods pick between fixed
 * constants.
 */
package com.bravadex.tmreader.business.voice.countdown;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import com.bravadex.tmreader.business.voice.theme.ThemeHelper;
import com.melnetro.android.main.R;

/**
 * 倒计时颜色配置
 */
public class CountDownColors {
    private static final int LIGHT_DIVIDER_COLOR = Color.parseColor("#D8D8D8");
    private static final int DARK_DIVIDER_COLOR = Color.parseColor("#525252");

    private static final int DARK_TITLE_COLOR = Color.parseColor("#525252");
    private static final int DARK_ITEM_COLOR = Color.parseColor("#525252");

    /**
     * Resolves the theme's tint colour resource id into a colour int, which the panel uses as its
     * content background.
     */
    public static int getItemBackgroundColor(int theme, Context context) {
        int id = ThemeHelper.getTheme(theme).getTintColor();
        return ContextCompat.getColor(context, id);
    }

    public static int getDividerColor(boolean isLightTheme) {
        return isLightTheme ? LIGHT_DIVIDER_COLOR : DARK_DIVIDER_COLOR;
    }

    public static int getTitleColor(boolean isLightTheme) {
        return isLightTheme ? Color.BLACK : DARK_TITLE_COLOR;
    }

    public static int getItemTextColor(boolean isLightTheme) {
        return isLightTheme ? Color.BLACK : DARK_ITEM_COLOR;
    }


    /**
     * Uses the same lookup as the background, but with the theme's text colour; it colours the
     * highlighted option.
     */
    public static int getSelectedTextColor(int theme, Context context) {
        int id = ThemeHelper.getTheme(theme).getTextColor();
        return ContextCompat.getColor(context, id);
    }

    public static int getArrowIcon(boolean isLightTheme) {
        return isLightTheme ? R.drawable.voice_arrow_down_day : R.drawable.voice_arrow_down_night;
    }
}
