/*
 * Shared reader defaults: ARGB colours parsed once when the class loads, a list of font file
 * names, and a formatter for one decimal place.
 */
package com.bravadex.android.readsdk.style;

import android.graphics.Color;

import java.text.DecimalFormat;

public class ReaderConstants {
    public static final int DEFAULT_BG_COLOR = Color.parseColor("#fff6f6f6");
    public static final int DEFAULT_TEXT_COLOR = Color.parseColor("#ff333333");
    public static final int DEFAULT_TITLE_COLOR = Color.parseColor("#ff333333");
    public static final int DEFAULT_HINT_COLOR = Color.parseColor("#ff333333");
    public static final String[] FONT_FILES = {"NotoSans-Regular.ttf","DroidSans.ttf","NotoSerif-Regular.ttf","DroidSerif-Regular.ttf","Roboto-Regular.ttf"};
    /**
     * Always shows at least one integer digit and exactly one decimal, so 3 gives 3.0 and 12.345
     * gives 12.3. DecimalFormat is not thread-safe, so this shared instance should be used from
     * one thread.
     */
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#0.0");

}
