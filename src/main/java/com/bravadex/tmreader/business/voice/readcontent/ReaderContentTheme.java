/*
 * Picks the seek nine-patch drawable and the seek line color for the content seek view: a true
 * argument selects the day variant and false the night one.
 */
package com.bravadex.tmreader.business.voice.readcontent;

import android.graphics.Color;

import com.melnetro.android.main.R;

public class ReaderContentTheme {

    private static final int SEEK_LINE_DAY_COLOR= Color.parseColor("#4c000000");
    private static final int SEEK_LINE_NIGHT_COLOR=Color.parseColor("#525252");

    public static int seekLineRes(boolean theme){
        return theme?R.drawable.voice_content_seek_day:R.drawable.voice_content_seek_night;
    }

    public static int seekLineColor(boolean theme){
        return theme?SEEK_LINE_DAY_COLOR:SEEK_LINE_NIGHT_COLOR;
    }
}
