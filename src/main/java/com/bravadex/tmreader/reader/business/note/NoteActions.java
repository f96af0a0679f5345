/*
 * Adapts the shared NoteRepository and NoteEditor to the NoteDataSource interface that
 * ChapterNotesDialog uses. Each operation ends by handing the repository's whole current note list
 * to the NoteListCallback. That can happen at once, after the user confirms a dialog, or after the
 * editor reports a save. bindEditCallback installs a one-shot listener on the shared NoteEditor,
 * so only the most recently bound callback hears about the next save.
 */
package com.bravadex.tmreader.reader.business.note;

import android.content.Context;
import android.view.View;

import com.bravadex.reader.menu.drawer.mark.ConfirmDialog;
import com.bravadex.reader.note.model.BookNote;
import com.bravadex.tmreader.business.note.NoteDataSource;
import com.bravadex.tmreader.reader.api.ReaderSettings;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.melnetro.android.main.R;

public class NoteActions implements NoteDataSource {
    private final Context context;
    private final NoteRepository noteRepository;
    private final NoteEditor noteEditor;

    public NoteActions(Context context, NoteRepository noteRepository, NoteEditor noteEditor) {
        this.context = context;
        this.noteRepository = noteRepository;
        this.noteEditor = noteEditor;
    }


    @Override
    public void loadAllNotes(NoteListCallback callback) {
        // Reports the in-memory list as it stands; this does not reload from storage.
        callback.onNotesLoaded(true, noteRepository.getNotes());
    }

    @Override
    public void clearNotes(NoteListCallback callback) {
        // The listener must be bound before the editor opens, so that a save made in the dialog
        // reaches this callback.
        bindEditCallback(callback);
        noteEditor.openNoteEditor("ReaderActivity", "4");
    }

    @Override
    public void loadNotesPage(final BookNote note, int targetType, final NoteListCallback callback) {
        // Returns with no callback when the note already has the requested type; targetType is not
        // used beyond this check.
        if (note.getNoteType() == targetType) {
            return;
        }

        ThemePalette theme = ReaderSettings.getInstance(context).getReaderTheme();
        // A type-2 note asks for confirmation and is then saved as type 1. Any other type opens
        // the mark editor, which shows the note as type 2.
        if (note.getNoteType() == 2) {
            ConfirmDialog.showChangeTypeConfirm(
                    context,
                    theme,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            note.setNoteType(1);
                            noteRepository.saveNote(note);
                            callback.onNotesLoaded(true, noteRepository.getNotes());
                        }
                    }
            );
        } else {
            // The callback fires only if the mark editor reports a save; cancelling only unbinds
            // the listener.
            bindEditCallback(callback);
            noteEditor.openMarkEditor(note, "ReaderActivity", "4");
        }
    }

    @Override
    public void syncNote(BookNote note, NoteListCallback callback) {
        bindEditCallback(callback);
        noteEditor.saveNote(note, "ReaderActivity", "4");
    }

    /**
     * The listener removes itself on both outcomes, so a later edit started elsewhere does not
     * call this callback again.
     */
    private void bindEditCallback(final NoteListCallback callback) {
        noteEditor.setEditListener(new NoteEditor.NoteEditListener() {
            @Override
            public void onSaved() {
                noteEditor.setEditListener(null);
                callback.onNotesLoaded(true, noteRepository.getNotes());
            }

            @Override
            public void onCancel() {
                noteEditor.setEditListener(null);
            }
        });
    }

    @Override
    public void deleteNote(final BookNote note, final NoteListCallback callback) {
        // Dismissing the dialog without confirming leaves the note in place and never calls the
        // callback.
        final ThemePalette theme = ReaderSettings.getInstance(context).getReaderTheme();
        ConfirmDialog.showDeleteConfirm(
                context,
                theme,
                R.string.note_delete_confirm,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noteRepository.deleteNote(note);
                        callback.onNotesLoaded(true, noteRepository.getNotes());
                    }
                }
        );
    }
}
