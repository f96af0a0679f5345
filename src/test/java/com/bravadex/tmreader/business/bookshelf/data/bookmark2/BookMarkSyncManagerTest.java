/*
 * Walks one sync round of BookMarkSyncManager without any network. Local changes are made first.
 * buildSyncParams turns them into request params and fills the deleted and modified id lists it is
 * given. parseBookMark turns a server item into a mark, and saveSyncMarks applies that answer. The
 * same two lists go from buildSyncParams into saveSyncMarks, since they name the local rows that
 * the save settles.
 */
package com.bravadex.tmreader.business.bookshelf.data.bookmark2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.tmreader.business.bookshelf.data.BookMarkDbControl;
import com.bravadex.tmreader.business.bookshelf.data.BookMarkManager;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;
import com.bravadex.tmreader.business.bookshelf.data.BookMarkUtils;
import com.bravadex.tmreader.reader.book.BookInfoLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookMarkSyncManagerTest {

    /**
     * Saves a mark whose name equals its id; unlike the shelf test's helper, it does not check the
     * save's return value.
     */
    private static BookMarkInfo add(String bookId) {
        BookMarkInfo mark = BookMarkUtils.buildBookMark(BookInfoLoader.parseBookInfo("",
                "{\"bookId\":\"" + bookId + "\",\"bookName\":\"" + bookId + "\",\"bookType\":1}", false));
        BookMarkManager.getInstance().saveBookMark3(mark);
        return mark;
    }

    /**
     * Reads getAllBookMarks, which still holds rows marked deleted, so a deletion not yet synced
     * can be found.
     */
    private static BookMarkInfo find(String bookId) {
        for (BookMarkInfo mark : BookMarkDbControl.getInstance().getAllBookMarks()) {
            if (bookId.equals(mark.getBookId())) {
                return mark;
            }
        }
        return null;
    }

    @Test
    public void localChangesArePushedAndServerAnswerIsMerged() throws Exception {
        BookMarkSyncManager sync = BookMarkSyncManager.getInstance();
        add("4001");
        BookMarkManager.getInstance().deleteBookMarks2(Collections.singletonList(add("4002")));

        List<String> deleted = new ArrayList<>();
        List<String> modified = new ArrayList<>();
        // The two lists are out-parameters, filled with the ids of pending deletions and
        // modifications.
        HashMap<String, String> params = sync.buildSyncParams(false, deleted, modified);
        assertTrue(modified.contains("4001"));
        assertTrue(deleted.contains("4002"));
        JSONArray pushed = new JSONArray(params.get("bookmarks"));
        for (int i = 0; i < pushed.length(); i++) {
            JSONObject item = pushed.getJSONObject(i);
            if ("4002".equals(item.getString("bookId"))) {
                // A deleted mark is pushed with action 3, the same value as its change type after
                // deletion.
                assertEquals(3, item.getInt("action"));
            }
        }

        // the server answers with a book read elsewhere, at chapter order 7
        BookMarkInfo pulled = sync.parseBookMark(new JSONObject()
                .put("bookId", "4003").put("bookName", "Pulled").put("source", 1)
                .put("chapterId", "c7").put("orderId", 7).put("bookType", 1));
        // bookStatus is taken from the item's orderId, 7 here.
        assertEquals(7, pulled.getBookStatus());
        // The sync time passed is one minute past the current second.
        sync.saveSyncMarks(CommonUtils.currentTimeSeconds() + 60, Collections.singletonList(pulled),
                modified, deleted);

        // After the save, the pushed modification settles to change type 0 and the pushed deletion
        // is gone from the table. The pulled book is stored with change type 0 and is visible to
        // the manager.
        assertEquals(0, find("4001").getChangeType());
        assertNull(find("4002"));
        assertNotNull(BookMarkManager.getInstance().findBookMark("4003"));
        assertEquals(0, find("4003").getChangeType());
    }
}
