/*
 * Size and spacing tables indexed by stored reader settings; the default text size is the fourth
 * entry, 17.
 */
package com.bravadex.tmreader.reader;

public class ReaderConstants {
    public static final int[] TEXT_SIZES = {13, 15, 16, 17, 19, 22, 26};//17在这里
    public static final int DEFAULT_TEXT_SIZE = TEXT_SIZES[3];
    public static final float[] LINE_SPACINGS = {0, 1.65f, 1.85f, 2f};
    public static final float[] LINE_HEIGHTS = {19.4f, 21.3f, 23.7f, 26.7f, 30.5f, 35.6f, 40f, 45.7f, 53.3f, 64f};
}
