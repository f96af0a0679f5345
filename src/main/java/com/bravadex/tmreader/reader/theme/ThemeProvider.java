/*
 * Supplies day and night palettes plus a map of palettes keyed by int.
 */
package com.bravadex.tmreader.reader.theme;

import java.util.Map;

public interface ThemeProvider {

    ThemePalette getDayTheme();

    ThemePalette getNightTheme();

    Map<Integer, ThemePalette> getThemeMap();

}
