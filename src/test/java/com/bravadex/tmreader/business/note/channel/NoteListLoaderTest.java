/*
 * Checks the note list the loader returns after a sync. The test starts AppServer, signs in a new
 * guest, saves one note through BookNoteDao and syncs the book. It then asks NoteListLoader for
 * the list and polls until the callback fires. The callback's message must parse as JSON holding
 * exactly that note and its book name.
 */
package com.bravadex.tmreader.business.note.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import appserver.AppServer;
import com.bravadex.reader.note.model.BookNote;
import com.bravadex.tmreader.common.account.TestAccounts;
import com.bravadex.tmreader.common.api.ApiHelper;
import com.bravadex.tmreader.reader.business.note.BookNoteDao;
import com.bravadex.tmreader.reader.business.note.BookNoteSync;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The "my notes" page lists the notes the reader synced, from the replacement server, with the
 * book's name.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteListLoaderTest {

    /**
     * The callback writes this and the polling loop reads it; volatile makes the write visible to
     * the loop if the callback runs on another thread.
     */
    private volatile String[] result;

    @Before
    public void signIn() throws Exception {
        // Set before the server starts and before the sign-in, so every request in the test
        // already sees the flag.
        ApiHelper.httpsDisabled = true;
        AppServer.start();
        // A new guest is made and then signed in; the list request below is made for that account.
        TestAccounts.newGuest();
        TestAccounts.signIn();
    }

    @Test
    public void myNotesPageListsTheSyncedNotes() throws Exception {
        BookNote note = new BookNote();
        note.setBookId("1001");
        note.setChapterId("1");
        note.setNoteType(1);
        note.setNote("Mine alone");
        note.setUuid("mine-1");
        note.setChangeType(1);
        BookNoteDao.getInstance().saveNote(note);
        // The sync must succeed before the list is requested, or the list would come back without
        // the note and the failure would look like the loader's.
        assertTrue(BookNoteSync.getInstance().syncNotes("1001"));

        NoteListLoader.requestNoteList("", 0, new NoteListLoader.NoteLoadCallback() {
            @Override
            public void onResult(boolean success, String status, String message) {
                result = new String[]{String.valueOf(success), message};
            }
        });
        // Polls up to 300 times with 10 ms sleeps, about 3 seconds, and idles the main looper each
        // pass so a callback posted there can run. If it never fires, result stays null and the
        // next line throws a NullPointerException.
        for (int i = 0; i < 300 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("true", result[0]);
        JSONArray notes = new JSONObject(result[1]).getJSONArray("noteList");
        assertEquals(1, notes.length());
        // The text set with setNote comes back under the key noteText.
        assertEquals("Mine alone", notes.getJSONObject(0).getString("noteText"));
        assertEquals("The Lantern Keeper", notes.getJSONObject(0).getString("bookName"));
    }
}
