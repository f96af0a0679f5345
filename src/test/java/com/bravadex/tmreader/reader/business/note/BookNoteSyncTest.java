package com.bravadex.tmreader.reader.business.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import appserver.AppServer;
import com.bravadex.reader.note.model.BookNote;
import com.bravadex.tmreader.common.account.TestAccounts;
import com.bravadex.tmreader.common.api.ApiHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A signed-in reader's notes go up to the replacement server and come back from it after the local
 * copy is lost, as on a new install; a deletion goes up the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class BookNoteSyncTest {

    private static final String BOOK = "1001";

    @Before
    public void signIn() throws Exception {
        ApiHelper.httpsDisabled = true;
        AppServer.start();
        TestAccounts.newGuest();
        TestAccounts.signIn();
    }

    @Test
    public void aNoteSyncedUpComesBackAfterTheLocalCopyIsLostAndItsDeletionSyncsToo() {
        BookNoteDao dao = BookNoteDao.getInstance();
        BookNote note = new BookNote();
        note.setBookId(BOOK);
        note.setChapterId("2");
        note.setStartOffset(10);
        note.setEndOffset(40);
        note.setNoteType(2);
        note.setNote("The lantern never goes out");
        note.setUuid("note-1");
        note.setUpdateTime(1700000000L);
        note.setChangeType(1);
        dao.saveNote(note);
        assertTrue(BookNoteSync.getInstance().syncNotes(BOOK));

        // The lost copy: no rows and no usn.
        dao.deleteByUuid("note-1");
        new SyncTimestampStore().setUsn(BOOK, 0);
        assertTrue(BookNoteSync.getInstance().syncNotes(BOOK));
        List<BookNote> notes = dao.getPendingByBook(BOOK);
        assertEquals(1, notes.size());
        BookNote back = notes.get(0);
        assertEquals("The lantern never goes out", back.getNote());
        assertEquals(40, back.getEndOffset());
        assertEquals(0, back.getChangeType());
        // A public note with text passes the server's review.
        assertEquals(1, back.getReviewStatus());

        back.setChangeType(3);
        dao.saveNote(back);
        assertTrue(BookNoteSync.getInstance().syncNotes(BOOK));
        new SyncTimestampStore().setUsn(BOOK, 0);
        assertTrue(BookNoteSync.getInstance().syncNotes(BOOK));
        assertNull(dao.getPendingByBook(BOOK));
    }
}
