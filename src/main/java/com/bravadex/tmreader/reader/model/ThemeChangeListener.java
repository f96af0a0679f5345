package com.bravadex.tmreader.reader.model;

import com.bravadex.tmreader.reader.theme.ThemePalette;

/**
 * Registered through ReaderDisplayManager.addThemeChangeListener and called at the end of
 * applyTheme, after the engine settings are updated.
 */
public interface ThemeChangeListener {
    /**
     * 主题变化的时候回调
     *
     * @param themePalette 新的主题配色
     * @param nightMode 是否是夜间模式
     */
    void onThemeChanged(ThemePalette themePalette, boolean nightMode);

}
