package com.melnetro.android.book.utils;

import android.text.TextUtils;

/**
 * A book's "formats" value from the book-info reply: one format code, or several separated by
 * commas, the main one first (the loader's default is "2", epub).
 */
public class PubFormatUtils {

    /** The main format code, or "" when there is none. */
    public static String parseFormat(String pubFormats) {
        if (TextUtils.isEmpty(pubFormats)) {
            return "";
        }
        return pubFormats.split(",")[0].trim();
    }
}
