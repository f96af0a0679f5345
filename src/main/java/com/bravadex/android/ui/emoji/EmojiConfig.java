package com.bravadex.android.ui.emoji;

import android.content.Context;

public class EmojiConfig {

    public static boolean DEBUG;

    private static final int PAGE_ROWS = 4;

    public static final int PAGE_COLUMNS = 7;

    // the last cell of each page is taken by the delete button
    public static final int PAGE_CAPACITY = PAGE_ROWS * PAGE_COLUMNS - 1;

    /**
     * This must be set before EmojiManager loads or a Page adds its delete button.
     */
    public static Context sContext;
}
