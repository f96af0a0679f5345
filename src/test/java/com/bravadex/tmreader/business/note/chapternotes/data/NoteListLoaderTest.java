/*
 * Checks what a reader sees in chapter 3's public notes of book 1001. One guest syncs a type-2 and
 * a type-1 note into chapter 3; a second guest then loads the chapter through NoteListLoader.
 * load() builds a fresh loader on each call, records the notes and page state from its callback,
 * and polls the main looper until the state is 3. The like part uploads myLike on the loaded note
 * and reloads until the server's count changes.
 */
package com.bravadex.tmreader.business.note.chapternotes.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import appserver.AppServer;
import com.bravadex.reader.note.model.BookNote;
import com.bravadex.tmreader.common.account.TestAccounts;
import com.bravadex.tmreader.common.api.ApiHelper;
import com.bravadex.tmreader.reader.business.note.BookNoteDao;
import com.bravadex.tmreader.reader.business.note.BookNoteSync;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A chapter's public notes are the notes other readers made public there, read from the
 * replacement server; a like sent from the dialog counts for the next reader who loads them.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteListLoaderTest {

    /**
     * The same book id is used for syncing and for loading, so the loader reads the notes the sync
     * wrote.
     */
    private static final String BOOK = "1001";

    /**
     * The callback writes these; load() returns loaded once state reaches 3.
     */
    private List<ChapterNoteData> loaded;
    private int state;

    @Before
    public void startServer() throws Exception {
        ApiHelper.httpsDisabled = true;
        AppServer.start();
    }

    /**
     * Saves one note in chapter 3 and syncs the whole book at once; the test fails here if the
     * sync does not return true.
     */
    private static void syncNote(String uuid, int noteType, String text) {
        BookNote note = new BookNote();
        note.setBookId(BOOK);
        note.setChapterId("3");
        note.setNoteType(noteType);
        note.setNote(text);
        note.setUuid(uuid);
        note.setChangeType(1);
        BookNoteDao.getInstance().saveNote(note);
        assertTrue(BookNoteSync.getInstance().syncNotes(BOOK));
    }

    private List<ChapterNoteData> load() throws InterruptedException {
        NoteListLoader loader = new NoteListLoader();
        // Resetting to 0 makes the poll wait for this load's state 3, not one left over from an
        // earlier call.
        state = 0;
        loader.setCallback(new NoteListLoader.Callback() {
            @Override
            public void onNotesLoaded(List<ChapterNoteData> notes) {
                loaded = notes;
            }

            @Override
            public void onStateChanged(int pageState) {
                state = pageState;
            }
        });
        loader.loadNotes(BOOK, 3);
        // Up to 300 passes of 10 ms, about 3 seconds per load; on timeout the assertion fails and
        // reports the last state seen.
        for (int i = 0; i < 300 && state != 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, state);
        return loaded;
    }

    @Test
    public void otherReadersPublicNotesAreListedAndALikeCounts() throws Exception {
        // The writer's id is kept so the loaded note can be traced back to the first guest.
        String writer = TestAccounts.newGuest();
        TestAccounts.signIn();
        syncNote("public-1", 2, "A note for everyone");
        syncNote("private-1", 1, "A note for me");

        // The note's writer is no longer the current account, so the list is read as another
        // reader sees it.
        TestAccounts.newGuest();
        List<ChapterNoteData> notes = load();
        // Of the two synced notes, only the type-2 one is listed.
        assertEquals(1, notes.size());
        ChapterNoteData note = notes.get(0);
        assertEquals("A note for everyone", note.noteText);
        assertEquals(writer, note.userId);
        assertFalse(note.isShelfNote);
        assertEquals(0, note.likeNum);

        // myLike is set on the loaded object itself, and that list is what gets uploaded.
        note.myLike = true;
        NoteLikeUploader.upload(BOOK, notes);
        // Reloads up to ten times, each taking up to about 3 seconds, until the first note's
        // likeNum is no longer 0.
        for (int i = 0; i < 10 && notes.get(0).likeNum == 0; i++) {
            notes = load();
        }
        assertNotNull(notes);
        assertEquals(1, notes.get(0).likeNum);
        // After reload, myLike comes back true for the account that sent the like.
        assertTrue(notes.get(0).myLike);
    }
}
