/*
 * Colors for one reading theme, each getter returning an int for one role such as background,
 * text, title, divider, highlight, link, selection or accent.
 */
package com.bravadex.tmreader.reader.theme;

public interface ThemePalette {

    int getBackgroundColor();

    int getTextColor();

    int getTitleColor();

    int getSubTextColor();

    int getDividerColor();

    int getShadowColor();

    int getHighlightColor();

    int getLinkColor();

    int getIconColor();

    int getButtonColor();

    int getBorderColor();

    int getHintColor();

    int getSelectionColor();

    int getProgressColor();

    int getTintColor();

    int getAccentColor();

}
