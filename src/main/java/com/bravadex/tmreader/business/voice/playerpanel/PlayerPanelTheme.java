/*
 * Supplies the player panel's colors and icon resources per theme. Methods taking a boolean return
 * the day variant when it is true and the night variant otherwise. The two methods taking a theme
 * id resolve a color resource from ThemeHelper's theme through ContextCompat.
 */
package com.bravadex.tmreader.business.voice.playerpanel;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import com.bravadex.tmreader.business.voice.theme.ThemeHelper;
import com.melnetro.android.main.R;

public class PlayerPanelTheme {

    /**
     * Fixed text and divider colors for the two variants; unlike backgroundColor and textColor,
     * they do not depend on the theme id.
     */
    private static final int DAY_TEXT_COLOR= Color.parseColor("#999999");
    private static final int NIGHT_TEXT_COLOR=Color.parseColor("#525252");
    private static final int DAY_DIVIDER_COLOR=Color.parseColor("#E9E9E9");
    private static final int NIGHT_DIVIDER_COLOR=Color.parseColor("#333333");


    /**
     * Resolves the theme's tint color resource id into a color int with the given context.
     */
    public static int backgroundColor(int themeId,Context context){
        return ContextCompat.getColor(context, ThemeHelper.getTheme(themeId).getTintColor());
    }

    public static int exitTextColor(boolean theme){
        return theme?DAY_TEXT_COLOR:NIGHT_TEXT_COLOR;
    }

    public static int playIconRes(boolean theme){
        return theme?R.drawable.voice_player_play_icon_day:R.drawable.voice_player_play_icon_night;
    }

    public static int pauseIconRes(boolean theme){
        return theme?R.drawable.voice_player_pause_icon_day:R.drawable.voice_player_pause_icon_night;
    }

    public static int lastChapterIconRes(boolean theme){
        return theme?R.drawable.voice_player_last_chapter_day:R.drawable.voice_player_last_chapter_night;
    }

    public static int nextChapterIconRes(boolean theme){
        return theme?R.drawable.voice_player_next_chapter_day:R.drawable.voice_player_next_chapter_night;
    }

    public static int dividerColor(boolean theme){
        return theme?DAY_DIVIDER_COLOR:NIGHT_DIVIDER_COLOR;
    }

    /**
     * Same lookup as backgroundColor, but using the theme's text color resource.
     */
    public static int textColor(int themeId,Context context){
        return ContextCompat.getColor(context, ThemeHelper.getTheme(themeId).getTextColor());
    }
}
