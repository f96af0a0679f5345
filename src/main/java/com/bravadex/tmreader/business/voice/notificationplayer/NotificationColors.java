/*
 * Picks the notification's background color, text color and button drawables from a single
 * light-theme flag. The light branch gives a white background, black text and the plain selectors.
 * The dark branch gives a fixed dark background, gray text and the black-prefixed selectors.
 */
package com.bravadex.tmreader.business.voice.notificationplayer;

import android.graphics.Color;

import com.melnetro.android.main.R;

public class NotificationColors {
    private static final int DARK_BACKGROUND = Color.parseColor("#18181A");
    private static final int GRAY_TEXT = Color.parseColor("#565656");

    public static int getBackgroundColor(boolean lightTheme) {
        return lightTheme ? Color.WHITE : DARK_BACKGROUND;
    }

    public static int getTextColor(boolean lightTheme) {
        return lightTheme ? Color.BLACK : GRAY_TEXT;
    }


    /**
     * Each icon getter returns a drawable resource id, which NotificationPlayerView applies with
     * setBackgroundResource.
     */
    public static int getNextIcon(boolean lightTheme) {
        return lightTheme ? R.drawable.voice_next_selector : R.drawable.voice_black_next_selector;
    }

    public static int getCloseIcon(boolean lightTheme) {
        return lightTheme ? R.drawable.voice_close_selector : R.drawable.voice_black_close_selector;
    }

    public static int getPlayIcon(boolean lightTheme) {
        return lightTheme ? R.drawable.voice_play_selector : R.drawable.voice_black_play_selector;
    }

    public static int getPauseIcon(boolean lightTheme) {
        return lightTheme ? R.drawable.voice_pause_selector : R.drawable.voice_black_pause_selector;
    }
}
