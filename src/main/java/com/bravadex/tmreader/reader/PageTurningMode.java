/*
 * Maps a stored integer setting to one of the four page-turning modes by ordinal position; an
 * index outside 0 to 3 throws.
 */
package com.bravadex.tmreader.reader;

/**
 * 翻页模式对应的枚举
 *
 */
public enum PageTurningMode {
    SMOOTH, SIMULATION, NOEFFECT, FADEIN;

    public static PageTurningMode getPageTurningMode(int index) {
        return PageTurningMode.values()[index];
    }
}
