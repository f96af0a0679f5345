package com.melnetro.android.data.category;

import com.melnetro.android.book.utils.PubFormatUtils;

/**
 * The category a shelf bookmark carries (synced as its "format"): the book's main format code.
 */
public class BookCategoryHelper {

    public static String getCategory(String pubFormats) {
        return PubFormatUtils.parseFormat(pubFormats);
    }
}
