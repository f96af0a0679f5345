/*
 * Maps a theme type or day-mode flag to the colours and thumb drawable of the voice chooser. The
 * container tint comes from ThemeHelper and the item text colour list from ThemeManager; both
 * lookups return resource IDs that ContextCompat turns into colour values. The thumb and ruler
 * pick a fixed drawable or colour by dayMode.
 */
package com.bravadex.tmreader.business.voice.soundchooser;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import com.bravadex.reader.theme.ThemeManager;
import com.bravadex.tmreader.business.voice.theme.ThemeHelper;
import com.melnetro.android.main.R;

public class SoundChooserTheme {

    private static final int dayTextColor = Color.parseColor("#333333");
    private static final int nightTextColor = Color.parseColor("#525252");

    public static int getContainerColor(int themeType, Context context) {
        return ContextCompat.getColor(context, ThemeHelper.getTheme(themeType).getTintColor());
    }

    public static ColorStateList getTextColorStateList(int themeType, Context context) {
        return ContextCompat.getColorStateList(context, ThemeManager.getTheme(themeType).getTitleColor());
    }

    public static int getThumbDrawable(boolean dayMode) {
        return dayMode ? R.drawable.voice_config_speed_icon_thumb_day : R.drawable.voice_config_speed_icon_thumb_night;
    }

    public static int getRulerColor(boolean dayMode) {
        return dayMode ? dayTextColor : nightTextColor;
    }

}
