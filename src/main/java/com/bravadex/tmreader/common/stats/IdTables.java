/*
 * Groups nested ID tables, currently empty, that IdValidator scans for duplicate values.
 */
package com.bravadex.tmreader.common.stats;

import com.melnetro.android.AppConfig;

/**
 * ID 常量类，仅用来检测重复 ID。
 */
public class IdTables {
    private static final boolean DEBUG = AppConfig.DEBUG;

    public static final class ChapterIds {
    }

    public static final class PageIds {
    }
}
