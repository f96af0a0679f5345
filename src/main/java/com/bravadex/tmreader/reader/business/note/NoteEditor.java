/*
 * Opens the note editor dialog for the bound book and keeps one unsaved draft of a new note
 * between openings. bindReader must be called first; openNoteEditor does nothing while no reader
 * is bound. Every dialog opens only through AccountHelper.runAfterLogin. The dialog answers
 * through updateNote, which commits the note to the repository and calls onSaved. Its other answer
 * is saveNote(note, content, type), which calls onCancel and may keep the content as the draft.
 */
package com.bravadex.tmreader.reader.business.note;

import android.app.Activity;
import android.text.TextUtils;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.reader.note.editor.NoteEditorDialog;
import com.bravadex.reader.note.model.BookNote;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.reader.model.ThemeChangeListener;
import com.bravadex.tmreader.reader.theme.ThemePalette;

public class NoteEditor implements com.bravadex.reader.note.editor.NoteEditListener, ThemeChangeListener {
    private final Activity activity;
    private ReaderSdk readSdk;
    private String bookId;
    /**
     * The pending draft: a new note with non-blank text whose dialog closed without a commit.
     */
    private BookNote editingNote;
    private NoteRepository repository;
    private NoteEditorDialog noteDialog;
    private ThemePalette theme;
    /**
     * Single listener slot, so setting a new one replaces the previous one.
     */
    private NoteEditor.NoteEditListener editListener;

    public NoteEditor(Activity activity) {
        this.activity = activity;
    }

    public void bindReader(ReaderSdk readSdk, String bookId, NoteRepository repository) {
        this.readSdk = readSdk;
        this.bookId = bookId;
        this.repository = repository;
    }

    /**
     * Unbinds the closed reader and drops its dialog and draft, until the next bindReader.
     */
    public void detach() {
        dismissEditor();
        bindReader(null, null, null);
    }

    public void setThemeInfo(ThemePalette theme) {
        this.theme = theme;
    }

    public void setEditListener(NoteEditor.NoteEditListener editListener) {
        this.editListener = editListener;
    }

    public void openNoteEditor(String menuType, String fromPage) {
        if (readSdk == null) {
            return;
        }

        if (editingNote == null) {
            // With no draft, a fresh note is built at the reader's current bookmark.
            BookNote note = new BookNote(readSdk, bookId, readSdk.getCurrentBookmark());
            showEditDialog(note, note.getNote(), note.getNoteType(), menuType, fromPage);
        } else {
            String content = editingNote.getNote();
            // The draft's text is moved out of the note into the dialog's content argument,
            // leaving the note itself empty until the dialog stores text again.
            editingNote.setNote("");
            showEditDialog(editingNote, content, editingNote.getNoteType(), menuType, fromPage);
        }
    }

    public void saveNote(BookNote note, String menuType, String fromPage) {
        // A new note (no uuid) with no text reuses the draft's content and type. For example, a
        // selection saved with empty text reopens with the text the user typed earlier.
        if (TextUtils.isEmpty(note.getUuid()) && editingNote != null && TextUtils.isEmpty(note.getNote())) {
            showEditDialog(note, editingNote.getNote(), editingNote.getNoteType(), menuType, fromPage);
        } else {
            showEditDialog(note, note.getNote(), note.getNoteType(), menuType, fromPage);
        }
    }

    public void openMarkEditor(BookNote note, String menuType, String fromPage) {
        // Always shows type 2, whatever type the note currently has.
        showEditDialog(note, note.getNote(), 2, menuType, fromPage);
    }

    private void showEditDialog(final BookNote note, final String noteContent, final int noteType, final String menuType, final String fromPage) {
        AccountHelper.runAfterLogin(activity, new Runnable() {
            @Override
            public void run() {
                noteDialog = NoteEditorDialog.showEditor(activity, note, noteContent, noteType, theme, NoteEditor.this, menuType, fromPage);
            }
        });
    }

    @Override
    public void updateNote(BookNote note) {
        // The draft is dropped before the repository save, so a committed note is not offered
        // again on the next opening.
        editingNote = null;
        repository.saveNote(note);
        if (editListener != null) {
            editListener.onSaved();
        }
    }

    @Override
    public void saveNote(BookNote note, String content, int noteType) {
        // onCancel fires before any checks, so the bound listener is released on every exit from
        // this method.
        if (editListener != null) {
            editListener.onCancel();
        }
        // Notes that already have a uuid exist in the repository and are never kept as drafts.
        if (!TextUtils.isEmpty(note.getUuid())) {
            return;
        }

        // Whitespace-only content discards any earlier draft.
        if (TextUtils.isEmpty(content.trim())) {
            this.editingNote = null;
            return;
        }
        note.setNoteType(noteType);
        note.setNote(content);

        this.editingNote = note;
    }

    @Override
    public void showMessage(int resId) {
        ToastHelper.show(resId);
    }

    public void dismissEditor() {
        if (noteDialog != null) {
            noteDialog.dismiss();
        }
        editingNote = null;
    }

    @Override
    public void onThemeChanged(ThemePalette theme, boolean isNight) {
        setThemeInfo(theme);
    }

    public interface NoteEditListener {
        void onSaved();

        void onCancel();
    }
}
