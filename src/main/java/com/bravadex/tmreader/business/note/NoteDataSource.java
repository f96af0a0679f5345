/*
 * Contract for loading, paging, clearing, deleting and syncing book notes; each operation reports
 * back through NoteListCallback with the notes and whether more pages remain.
 */
package com.bravadex.tmreader.business.note;

import com.bravadex.reader.note.model.BookNote;

import java.util.List;

public interface NoteDataSource {
    interface NoteListCallback{
        public void onNotesLoaded(boolean isHasMore, List<BookNote> notes);
    }
    public void loadAllNotes(NoteListCallback result);

    public void loadNotesPage(BookNote note, int page,NoteListCallback netListener);

    public void clearNotes(NoteListCallback result);

    public void deleteNote(BookNote note, NoteListCallback result);

    public void syncNote(BookNote note,NoteListCallback result);

}
