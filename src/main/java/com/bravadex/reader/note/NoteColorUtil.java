/*
 * Derives the note highlight color from the theme's text color, keeping its RGB and forcing a
 * fixed partial alpha of 0x4C.
 */
package com.bravadex.reader.note;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.bravadex.tmreader.reader.theme.ThemePalette;

public class NoteColorUtil {
    public static int getNoteColor(Context context, ThemePalette palette) {
        final int color = ContextCompat.getColor(context, palette.getTextColor());
        return color & 0x00FFFFFF | 0x4C000000;
    }
}
