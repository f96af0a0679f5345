/*
 * Small helpers for player ids: they read a book id and a numeric chapter id from a SongInfo, test
 * strings for emptiness, and check an id against -1, the invalid marker.
 */
package com.bravadex.tmreader.business.player.utils;

import android.text.TextUtils;

import com.lzx.musiclibrary.aidl.model.SongInfo;

public class PlayerUtil {

    public static boolean isNotEmpty(String value) {
        return !TextUtils.isEmpty(value);
    }

    /**
     * Returns null for a null SongInfo or an empty aqP value; an id that is found is logged at
     * error level through PlayerLog.
     */
    public static String getBookId2(SongInfo songInfo) {
        String bookId = null;
        if (songInfo != null && !TextUtils.isEmpty(songInfo.aqP())) {
            bookId = songInfo.aqP();
            PlayerLog.error("PlayerView", "getBookId() : " + bookId);
        }
        return bookId;
    }

    /**
     * Returns -1 for a null SongInfo, an empty aqJ value, or one that does not parse as an int;
     * "12" gives 12 and "12a" gives -1.
     */
    public static int getChapterId2(SongInfo songInfo) {
        int chapterId = -1;
        if (songInfo == null || TextUtils.isEmpty(songInfo.aqJ())) {
            return chapterId;
        }
        PlayerLog.error("PlayerView", "getChapterId() : " + songInfo.aqJ());
        try {
            chapterId = Integer.parseInt(songInfo.aqJ());
        } catch (Exception ignored) {
        }
        return chapterId;
    }

    /**
     * 以-1代表章节非法值
     */
    public static boolean isValidId(int id) {
        return id != -1;
    }
}
