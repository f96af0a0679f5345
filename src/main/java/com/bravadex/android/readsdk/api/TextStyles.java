/*
 * Bit flags for text styles, each a distinct power of two so they combine with OR;
 * ReaderSettings.TextConfig defaults to BOLD.
 */
package com.bravadex.android.readsdk.api;

public class TextStyles {

    public static class Flags {
        public static int BOLD = 1;
        public static int ITALIC = 2;
        public static int UNDERLINE = 4;
        public static int ALIGN_RIGHT = 8;
        public static int STRIKETHROUGH = 16;
        public static int HIGHLIGHT = 32;
    }
}
