/*
 * Callback contract through which NoteRepository reports list loads, additions, updates and
 * removals.
 */
package com.bravadex.tmreader.reader.business.note;

import com.bravadex.reader.note.model.BookNote;

import java.util.List;

public interface NoteChangeListener {
    void onNotesLoaded(List<BookNote> musters);

    void onNoteAdded(BookNote note);

    void onNoteUpdated(BookNote note);

    void onNoteRemoved(BookNote note);

}
