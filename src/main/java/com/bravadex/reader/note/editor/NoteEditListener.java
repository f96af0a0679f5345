/*
 * Callbacks the note editor dialog uses to keep a draft, submit an edited note and show a status
 * message.
 */
package com.bravadex.reader.note.editor;

import com.bravadex.reader.note.model.BookNote;

public interface NoteEditListener {
    void saveNote(BookNote note, String oldContent, int oldNoteType);
    void updateNote(BookNote note);
    void showMessage(int resId);
}
