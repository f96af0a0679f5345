/*
 * Clears any note highlight as soon as a touch starts; onDown returns false, so the down event is
 * not reported as consumed.
 */
package com.bravadex.reader.note.highlight;

import android.view.MotionEvent;

import com.bravadex.android.readsdk.feature.GestureAdapter;

public class NoteGestureListener extends GestureAdapter {
    private final NoteHighlighter highlighter;

    public NoteGestureListener(NoteHighlighter highlighter) {
        this.highlighter = highlighter;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        highlighter.clearHighlights();
        return false;
    }
}
