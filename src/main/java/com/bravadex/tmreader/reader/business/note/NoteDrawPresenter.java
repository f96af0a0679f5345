/*
 * Connects text selection on the reader page to note actions. It builds a SelectionHighlighter and
 * a NoteGestureHandler and combines them in a SelectionPageView that is registered as a reader
 * extension. The gesture handler calls back here when the user copies text or saves a note. Theme
 * changes reach both the highlighter and the handler, so the selection matches the current theme.
 */
package com.bravadex.tmreader.reader.business.note;

import android.app.Activity;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.feature.selection.SelectionPageView;
import com.bravadex.android.utils.ClipboardUtils;
import com.bravadex.reader.note.selection.NoteCallback;
import com.bravadex.reader.note.selection.NoteGestureHandler;
import com.bravadex.reader.note.selection.SelectionHighlighter;
import com.bravadex.reader.note.model.BookNote;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.common.stats.ReaderStats;
import com.bravadex.tmreader.reader.model.ThemeChangeListener;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.melnetro.android.bookinfo.PayBookInfo;
import com.melnetro.android.main.R;

public class NoteDrawPresenter implements NoteCallback, ThemeChangeListener {
    private final Activity activity;
    private final NoteEditor noteEditor;
    private final SelectionPageView noteDrawer;
    private final SelectionHighlighter styleHelper;
    private final NoteGestureHandler selectionHandler;

    public NoteDrawPresenter(Activity activity, ReaderSdk readSdk, PayBookInfo bookInfo, NoteEditor noteEditor) {
        this.activity = activity;
        this.noteEditor = noteEditor;
        this.styleHelper = new SelectionHighlighter(activity, readSdk.getReaderView());
        // This presenter is passed as the NoteCallback, so the handler's copy and save actions
        // come back through onCopy and saveNote.
        this.selectionHandler = new NoteGestureHandler(activity, readSdk, bookInfo, this);
        this.noteDrawer = new SelectionPageView(readSdk, selectionHandler, styleHelper, null);
        readSdk.addExtension(noteDrawer);
    }

    public boolean isNoteDrawing() {
        // Lets the host ask whether a selection is active, and then clear it through
        // resetNoteDrawing.
        return noteDrawer.hasSelection();
    }

    public void resetNoteDrawing() {
        noteDrawer.clearSelection();
    }

    public void applyTheme(ThemePalette theme, boolean isNight) {
        styleHelper.applyTheme(theme);
        selectionHandler.applyTheme(theme, isNight);
    }

    @Override
    public void onCopy(String selectedText) {
        ClipboardUtils.getInstance(activity).setText(selectedText);
        ToastHelper.show(R.string.copied);
    }

    @Override
    public void saveNote(BookNote note) {
        // The stat is logged before the editor opens, so it is recorded even if login or the
        // dialog is abandoned.
        ReaderStats.logLongPressNote(AccountHelper.isAccountTypeValid());
        // Hands off to the shared NoteEditor, which prefills a new note from an unsaved draft when
        // the note has no text.
        noteEditor.saveNote(note, "ReaderActivity", "0");
    }

    @Override
    public void onThemeChanged(ThemePalette theme, boolean isNight) {
        applyTheme(theme, isNight);
    }
}
