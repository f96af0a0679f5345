/*
 * Serves note actions for one book by UUID, working on the list cached in a NoteRepository. Each
 * outcome is reported through Callback together with the repository's current notes. A NoteEditor
 * bound to the same repository handles edits that need user input. For those, a one-shot edit
 * listener is installed first, so the result arrives when the editor saves or cancels. syncAndLoad
 * chains a server sync for the book with a reload of the local notes.
 */
package com.bravadex.tmreader.reader.business.note;

import android.app.Activity;
import android.text.TextUtils;

import com.bravadex.android.utils.CollectionUtils;
import com.bravadex.reader.note.model.BookNote;
import com.bravadex.reader.theme.ThemeManager;
import com.bravadex.tmreader.reader.api.ReadBookApi;

import java.util.List;

public class BookNoteHandler {

    private final String bookId;
    private final Activity activity;
    private final NoteRepository noteManager;
    private final NoteEditor noteView;

    public BookNoteHandler(Activity activity, String bookId) {
        this.activity = activity;
        this.bookId = bookId;

        noteManager = new NoteRepository(bookId);
        noteView = new NoteEditor(activity);
        // The editor is bound with no reader, the day theme and no listener until an edit is
        // started.
        noteView.bindReader(null, bookId, noteManager);
        noteView.setEditListener(null);
        noteView.setThemeInfo(ThemeManager.DEFAULT_THEME_PROVIDER.getDayTheme());
    }

    public String getBookId() {
        return bookId;
    }

    /**
     * The notes are reloaded whether or not the sync succeeded. The callback receives the sync
     * outcome rather than the load outcome.
     */
    public void syncAndLoad(final Callback callback) {
        BookNoteSync.getInstance().syncBook(bookId, new BookNoteSync.SyncCallback() {
            @Override
            public void onSuccess() { loadAfterSync(true); }

            @Override
            public void onError() { loadAfterSync(false); }

            private void loadAfterSync(final boolean syncResult) {
                loadNotes(new Callback() {
                    @Override
                    public void onResult(boolean result, List<BookNote> notes) {
                        notifyResult(callback, syncResult);
                    }
                });
            }
        });
    }

    public void loadNotes(final Callback callback) {
        noteManager.loadNotes(new Runnable() {
            @Override
            public void run() {
                notifyResult(callback, true);
            }
        });
    }

    /**
     * Unknown UUIDs and unchanged types report false. A note of type 2 is switched to 1 and saved
     * at once. Any other type goes through the editor. The requested type is only compared, never
     * written.
     */
    public void changeNoteType(String uuid, final int noteType, final Callback callback) {
        BookNote note = findNoteByUuid(uuid);
        if (note != null) {
            if (note.getNoteType() == noteType) {
                notifyResult(callback, false);
            } else if (note.getNoteType() == 2) {
                note.setNoteType(1);
                noteManager.saveNote(note);
                notifyResult(callback, true);
            } else {
                // The listener is installed before the editor is opened. The callback then fires
                // from the editor's save or cancel instead of from here.
                showConfirmDialog(callback);
                noteView.openMarkEditor(note, "MyNoteActivity", "3");
            }
        } else {
            notifyResult(callback, false);
        }
    }

    public void openNote(String uuid, Callback callback) {
        BookNote note = findNoteByUuid(uuid);

        if (note != null) {
            showConfirmDialog(callback);
            noteView.saveNote(note, "MyNoteActivity", "3");
        } else {
            notifyResult(callback, false);
        }
    }

    public void deleteNote(String uuid, Callback callback) {
        BookNote note = findNoteByUuid(uuid);
        if (note != null) {
            noteManager.deleteNote(note);
            notifyResult(callback, true);
        } else {
            notifyResult(callback, false);
        }
    }

    public void shareNote(String uuid, Callback callback) {
        BookNote note = findNoteByUuid(uuid);
        if (note != null) {
            ReadBookApi.openReaderWithNote(activity, note);
            notifyResult(callback, true);
        } else {
            // With no matching note, the reader still opens at the book, but the result is false.
            ReadBookApi.openReader(activity, bookId);
            notifyResult(callback, false);
        }
    }

    private void showConfirmDialog(final Callback callback) {
        noteView.setEditListener(new NoteEditor.NoteEditListener() {
            @Override
            public void onSaved() {
                // Each listener clears itself, so a later editor session cannot report to an old
                // callback.
                noteView.setEditListener(null);
                notifyResult(callback, true);
            }

            @Override
            public void onCancel() {
                noteView.setEditListener(null);
                notifyResult(callback, false);
            }
        });
    }

    private void notifyResult(Callback callback, boolean result) {
        if (callback != null) {
            // Callers get the repository's current list even when the action failed.
            callback.onResult(result, noteManager.getNotes());
        }
    }

    private BookNote findNoteByUuid(String uuid) {
        List<BookNote> notes = noteManager.getNotes();
        // TextUtils.equals treats two nulls as equal, so a null UUID matches a note whose UUID is
        // null.
        if (CollectionUtils.isEmpty(notes)) { return null; }

        for (BookNote note : notes) {
            if (TextUtils.equals(uuid, note.getUuid())) {
                return note;
            }
        }

        return null;
    }

    public interface Callback {
        void onResult(boolean result, List<BookNote> notes);
    }
}
