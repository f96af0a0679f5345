/*
 * Decides whether an int theme id counts as a light theme.
 */
package com.bravadex.tmreader.reader.theme;

public class ThemeUtils {

    public static boolean isLightTheme(int theme) {
        // Only ids 0 and 4 are light; every other value, negatives included, falls through to
        // false.
        switch (theme) {
            case 0:
            case 4:
                return true;
        }
        return false;
    }
}
