/*
 * Reads intent extras with a fallback: each getter returns the default when the key is missing or
 * reading it throws. The int getter also accepts a number stored as a string.
 */
package com.bravadex.tmreader.business.player.utils;

import android.content.Intent;

public class IntentUtil {

    /**
     * The intent must not be null. When getIntExtra gives defValue, which also happens when the
     * extra is a String, the value is parsed from its string form, so an extra of "42" with
     * default -1 gives 42.
     */
    public static int getIntExtraOrDefault(Intent intent, String key, int defValue) {
        if (!intent.hasExtra(key)) {
            return defValue;
        }
        int srcValue;
        try {
            srcValue = intent.getIntExtra(key, defValue);
        } catch (Exception ignored) {
            srcValue = defValue;
        }
        return srcValue == defValue ? parseIntExtra(intent, key, defValue) : srcValue;
    }

    public static boolean getBooleanExtraOrDefault(Intent intent, String key, boolean defValue) {
        if (!intent.hasExtra(key)) {
            return defValue;
        }
        try {
            return intent.getBooleanExtra(key, defValue);
        } catch (Exception ignored) {
            return defValue;
        }
    }

    /**
     * getStringExtra gives null for a value that is not a String, and that null is returned in
     * place of defValue.
     */
    public static String getStringExtraOrDefault(Intent intent, String key, String defValue) {
        if (!intent.hasExtra(key)) {
            return defValue;
        }
        String srcValue = defValue;

        try {
            srcValue = intent.getStringExtra(key);
        } catch (Exception ignored) {
        }

        return srcValue;
    }

    /**
     * Any parse failure, including a null or non-numeric string, is logged through PlayerLog and
     * answered with dstValue.
     */
    private static int parseIntExtra(Intent intent, String key, int dstValue) {
        try {
            String value = intent.getStringExtra(key);
            return Integer.parseInt(value);
        } catch (Exception ignored) {
            PlayerLog.error("intentUtil","optIntFromStringExtra error: " + key);
        }
        return dstValue;
    }
}
