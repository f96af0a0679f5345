/*
 * Exercises BookMarkManager and its database layer. addToShelf builds a mark from book JSON
 * through BookInfoLoader and BookMarkUtils and saves it, and find looks a mark up by id in a list.
 * One test follows an added book through deletion: it drops out of getBookMarks and findBookMark
 * but stays in getAllBookMarks with a new change type. The other test checks that the preset shelf
 * books load once per user.
 */
package com.bravadex.tmreader.business.bookshelf.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;
import com.bravadex.tmreader.reader.book.BookInfoLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookMarkManagerTest {

    static BookMarkInfo addToShelf(String bookId, String name) {
        BookMarkInfo mark = BookMarkUtils.buildBookMark(BookInfoLoader.parseBookInfo("",
                "{\"bookId\":\"" + bookId + "\",\"bookName\":\"" + name + "\",\"bookType\":1}", false));
        // A return of 1 from saveBookMark3 is taken as a stored mark; the helper fails the test
        // otherwise.
        assertEquals(1, BookMarkManager.getInstance().saveBookMark3(mark));
        return mark;
    }

    /**
     * Linear scan that returns null when no id matches, which the tests use to assert absence.
     */
    static BookMarkInfo find(List<BookMarkInfo> marks, String bookId) {
        for (BookMarkInfo mark : marks) {
            if (bookId.equals(mark.getBookId())) {
                return mark;
            }
        }
        return null;
    }

    @Test
    public void addedBookIsStoredAndDeletedBookIsOnlyHidden() {
        addToShelf("3001", "Shelf Test");

        BookMarkInfo stored = find(BookMarkDbControl.getInstance().getBookMarks(), "3001");
        assertNotNull(stored);
        assertEquals("Shelf Test", stored.getBookName());
        // A fresh local add carries change type 1; the sync test shows it drops to 0 once a sync
        // answer is saved.
        assertEquals(1, stored.getChangeType());
        assertNotNull(BookMarkManager.getInstance().findBookMark("3001"));

        BookMarkManager.getInstance().deleteBookMarks2(Collections.singletonList(stored));
        assertNull(find(BookMarkDbControl.getInstance().getBookMarks(), "3001"));
        assertNull(BookMarkManager.getInstance().findBookMark("3001"));
        // kept for the next sync, marked deleted
        assertEquals(3, find(BookMarkDbControl.getInstance().getAllBookMarks(), "3001").getChangeType());
    }

    @Test
    public void presetBooksComeFromTheAssetOncePerUser() {
        BookMarkManager manager = BookMarkManager.getInstance();
        // The first call loads preset ids 1001, 1002 and 2001. Calling again returns false because
        // they were already loaded for this user.
        manager.syncLocalBookMarks();
        for (String id : new String[]{"1001", "1002", "2001"}) {
            assertNotNull(id, find(manager.getBookMarks(), id));
        }
        assertEquals("Notes from the Hill Road", find(manager.getBookMarks(), "2001").getBookName());
        assertFalse(manager.syncLocalBookMarks());
    }
}
