/*
 * Looks up a ThemePalette for a theme id by delegating directly to ThemeManager.
 */
package com.bravadex.tmreader.business.voice.theme;

import com.bravadex.reader.theme.ThemeManager;
import com.bravadex.tmreader.reader.theme.ThemePalette;

public class ThemeHelper {
    public static ThemePalette getTheme(int theme) {
        return ThemeManager.getTheme(theme);
    }
}
