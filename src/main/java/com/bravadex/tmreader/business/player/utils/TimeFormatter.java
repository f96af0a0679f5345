/*
 * Formats millisecond durations as clock strings and drops the part below one second.
 */
package com.bravadex.tmreader.business.player.utils;

import android.annotation.SuppressLint;

public class TimeFormatter {

    /**
     * 时分秒格式，时长含有小时才显示时分秒
     */
    @SuppressLint("DefaultLocale")
    public static String formatDurationHms(int ms) {
        // For example, 3723500 ms gives sum 3723, hour 1, min 2 and sec 3, printed as " 1:02:03";
        // %2d pads a one-digit hour with a space, not a zero.
        int sum = ms / 1000;
        int sec = sum % 60;
        int min = sum / 60 % 60;
        int hour = sum / 60 / 60;
        String durationStr;
        if (hour == 0) {
            durationStr = String.format("%02d:%02d", min, sec);
        } else {
            durationStr = String.format("%2d:%02d:%02d", hour, min, sec);
        }
        return durationStr;
    }

    /**
     * 分秒格式
     */
    @SuppressLint("DefaultLocale")
    public static String formatDurationMs(int ms) {
        int sum = ms / 1000;
        int sec = sum % 60;
        // Minutes do not wrap at 60, so 3723500 ms gives "62:03".
        int min = sum / 60;
        return String.format("%02d:%02d", min, sec);
    }
}
