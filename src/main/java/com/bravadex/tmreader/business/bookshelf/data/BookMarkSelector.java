/*
 * Picks the shelf marks from ShelfDataRepository whose book ids are in a given set and keeps them
 * for later reads.
 */
package com.bravadex.tmreader.business.bookshelf.data;

import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BookMarkSelector {
    private List<BookMarkInfo> selectedBookMarks = new ArrayList<BookMarkInfo>();

    /**
     * Each call replaces the previous selection, and a null or empty set leaves it empty. The loop
     * runs over a copy and keeps the repository's order.
     */
    public void selectBookMarks(Set<String> ids) {
        selectedBookMarks.clear();
        if (ids != null && ids.size() > 0) {
            List<BookMarkInfo> all = ShelfDataRepository.getInstance().getBookmarks();
            List<BookMarkInfo> snapshot = new ArrayList<BookMarkInfo>(all);
            for (int i = 0; i < snapshot.size(); i++) {
                BookMarkInfo item = snapshot.get(i);
                if (item != null && ids.contains(item.getBookId())) {
                    selectedBookMarks.add(item);
                }
            }
        }
    }

    /**
     * Returns the live list, which the next selectBookMarks call clears.
     */
    public List<BookMarkInfo> getSelectedBookMarks() {
        return selectedBookMarks;
    }
}
