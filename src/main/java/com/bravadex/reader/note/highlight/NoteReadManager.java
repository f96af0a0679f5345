/*
 * Reader feature that plugs the note highlighter in as its surface listener and, through a gesture
 * listener built on the same highlighter, as its gesture listener. Theme changes and setNote calls
 * are forwarded to the highlighter, which takes its color from the palette and queues the note for
 * a fading highlight. Both helpers are created once in the constructor, so the getters return the
 * same instances each time.
 */
package com.bravadex.reader.note.highlight;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.feature.AbstractFeature;
import com.bravadex.android.readsdk.feature.GestureListener;
import com.bravadex.android.readsdk.feature.SurfaceListener;
import com.bravadex.reader.note.model.BookNote;
import com.bravadex.tmreader.reader.model.ThemeChangeListener;
import com.bravadex.tmreader.reader.theme.ThemePalette;

public class NoteReadManager extends AbstractFeature
        implements ThemeChangeListener {

    private NoteHighlighter highlighter;
    private NoteGestureListener gestureListener;

    @Override
    public SurfaceListener getSurfaceListener() {
        return getHighlighter();
    }

    @Override
    public GestureListener getGestureListener() {
        return getNoteGestureListener();
    }

    public NoteReadManager(ReaderSdk readerHost) {
        super(readerHost);
        highlighter = new NoteHighlighter(readerHost);
        gestureListener = new NoteGestureListener(highlighter);
    }

    public void applyTheme(ThemePalette theme) {
        highlighter.applyTheme(theme);
    }

    public void setNote(BookNote note) {
        highlighter.setNote(note);
    }

    public NoteHighlighter getHighlighter() {
        return highlighter;
    }

    public NoteGestureListener getNoteGestureListener() {
        return gestureListener;
    }

    @Override
    public void onThemeChanged(ThemePalette palette, boolean isNight) {
        // The night flag is not used; the highlight color comes from the palette alone.
        applyTheme(palette);
    }
}
