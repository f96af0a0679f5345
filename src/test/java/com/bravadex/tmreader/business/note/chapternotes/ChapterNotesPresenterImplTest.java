/*
 * Drives ChapterNotesPresenterImpl with a view stub that copies whatever lists it is shown into
 * two fields, so the assertions read what the presenter last showed. The first test fills a
 * NoteRepository for book 501 and checks which notes the chapter-7 presenter puts in my notes. The
 * second test feeds public notes straight into onNotesLoaded and checks that an empty reload
 * clears the tab.
 */
package com.bravadex.tmreader.business.note.chapternotes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bravadex.reader.note.model.BookNote;
import com.bravadex.tmreader.business.note.chapternotes.data.ChapterMyNoteData;
import com.bravadex.tmreader.business.note.chapternotes.data.ChapterNoteData;
import com.bravadex.tmreader.reader.business.note.NoteActions;
import com.bravadex.tmreader.reader.business.note.NoteRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChapterNotesPresenterImplTest {

    private final List<ChapterMyNoteData> myNotes = new ArrayList<>();
    private final List<ChapterNoteData> publicNotes = new ArrayList<>();

    /**
     * Each show call clears its list before adding, so the fields hold only the latest call's
     * data, not a running total. The other four callbacks do nothing because the tests check only
     * the two lists.
     */
    private final ChapterNotesContract.ChapterNotesView view = new ChapterNotesContract.ChapterNotesView() {
        @Override
        public void showPublicNotes(List<ChapterNoteData> data) {
            publicNotes.clear();
            publicNotes.addAll(data);
        }

        @Override
        public void showMyNotes(List<ChapterMyNoteData> data, boolean fromCreateNote) {
            myNotes.clear();
            myNotes.addAll(data);
        }

        @Override
        public void switchTab(int pos, boolean withAnimation) {
        }

        @Override
        public void setScrollable(boolean scrollable) {
        }

        @Override
        public void showPageState(int pageState) {
        }

        @Override
        public void dismissView() {
        }
    };

    /**
     * Every note here belongs to book 501, the book the repository and the presenters are built
     * for; only chapter, type and text vary.
     */
    private static BookNote note(String chapterId, int noteType, String text) {
        BookNote note = new BookNote();
        note.setBookId("501");
        note.setChapterId(chapterId);
        note.setNoteType(noteType);
        note.setNote(text);
        return note;
    }

    /** The chapter's "my notes" tab lists the book's notes of that chapter, without rejected public ones. */
    @Test
    public void myNotesListTheChaptersNotesWithoutRejectedPublicOnes() throws Exception {
        NoteRepository repository = new NoteRepository("501");
        // Polls up to 200 times, 10 ms apart, until getNotes stops returning null, so the saves
        // below go into a repository that has finished loading.
        for (int i = 0; i < 200 && repository.getNotes() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        repository.saveNote(note("7", 1, "private note"));
        // This type-2 note is then given review status 1, and the assertion below expects it to be
        // left out of my notes.
        BookNote rejected = note("7", 2, "rejected public note");
        repository.saveNote(rejected);
        rejected.setReviewStatus(1);
        // Chapter "8" differs from the presenter's chapter 7, so this note must not show.
        repository.saveNote(note("8", 1, "next chapter"));

        ChapterNotesPresenterImpl presenter = new ChapterNotesPresenterImpl("501", 7,
                new NoteActions(RuntimeEnvironment.getApplication(), repository, null), view);
        presenter.loadBookNotes();

        // Three notes were saved and one is expected: the chapter-8 note is dropped by chapter,
        // and the status-1 note is dropped by its review status.
        assertEquals(1, myNotes.size());
        assertEquals("private note", myNotes.get(0).noteText);
    }

    /** A reload of the chapter's public notes that finds none empties the public tab. */
    @Test
    public void aReloadWithNoPublicNotesEmptiesThePublicTab() {
        // NoteActions is null here; this test only calls onNotesLoaded.
        ChapterNotesPresenterImpl presenter = new ChapterNotesPresenterImpl("501", 7, null, view);
        List<ChapterNoteData> loaded = new ArrayList<>();
        ChapterNoteData note = new ChapterNoteData();
        note.noteText = "a public note";
        loaded.add(note);
        presenter.onNotesLoaded(loaded);
        assertEquals(1, publicNotes.size());

        // An empty list must replace the one note shown before, not leave it in place.
        presenter.onNotesLoaded(new ArrayList<ChapterNoteData>());
        assertEquals(0, publicNotes.size());
    }
}
