/*
 * Static change checks for card data: bookmark lists are compared by size and then by element
 * equality, and recommend data by reference.
 */
package com.bravadex.tmreader.business.bookshelf.content.card.type.base;

import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.RecommendData;

import java.util.List;

public class CardDataUtils {

    /**
     * Null lists count as size 0, so a null list and an empty list are equal. Example: [a,b]
     * against [a,c] returns true at index 1, and [a] against [a] returns false. A null at any
     * position of the original list counts as a change.
     */
    public static boolean isListChanged(List<BookMarkInfo> originalData, List<BookMarkInfo> newData) {
        //空指针判断
        int originalSize = originalData == null ? 0 : originalData.size();
        int newSize = newData == null ? 0 : newData.size();

        if (originalSize != newSize) return true;
        //都是空集合,认为没变化
        if (newSize == 0) return false;

        for (int i = 0; i < newSize; i++) {
            BookMarkInfo newBookMark = newData.get(i);
            BookMarkInfo originalBookMark = originalData.get(i);

            //对象不相同
            if (newBookMark != null && !(newBookMark).equals(originalBookMark)) {
                return true;
            }
            //老集合元素为空
            if (originalBookMark == null) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDifferent(RecommendData original, RecommendData newData) {
        // Identity, not equals: two distinct RecommendData objects with identical contents still
        // count as different.
        return newData != original;
    }
}
