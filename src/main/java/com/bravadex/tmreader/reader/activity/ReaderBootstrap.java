/*
 * init registers ThemeManager's default theme provider with ReaderConfig.
 */
package com.bravadex.tmreader.reader.activity;

import com.bravadex.reader.theme.ThemeManager;

public class ReaderBootstrap {

    public static void init() {
        com.bravadex.tmreader.reader.systembar.ReaderConfig.setThemeProvider(ThemeManager.DEFAULT_THEME_PROVIDER);
    }
}
