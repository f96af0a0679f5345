/*
 * A highlight layer that paints selected text in the theme's note colour and keeps a pair of
 * SelectionHandles on the same rectangles.
 */
package com.bravadex.reader.note.selection;

import android.app.Activity;
import android.graphics.Rect;

import com.bravadex.android.readsdk.feature.selection.HighlightLayer;
import com.bravadex.android.readsdk.view.ViewHost;
import com.bravadex.reader.note.NoteColorUtil;
import com.bravadex.tmreader.reader.theme.ThemePalette;

import java.util.List;

public class SelectionHighlighter extends HighlightLayer {

    private final Activity activity;
    private SelectionHandles handles;
    private int highlightColor;
    private ThemePalette theme;

    public SelectionHighlighter(Activity activity, ViewHost host) {
        super(host);
        this.activity = activity;
    }

    @Override
    protected int getHighlightColor() {
        return highlightColor;
    }

    public void applyTheme(ThemePalette theme) {
        this.theme = theme;
        highlightColor = NoteColorUtil.getNoteColor(activity, theme);
        if (handles != null) {
            handles.applyTheme(theme);
        }
    }

    @Override
    public void setHighlights(List<Rect> highlights) {
        super.setHighlights(highlights);

        // Handles are created on the first highlight update, with the theme stored at that time;
        // every update, including an empty one, repositions or hides them.
        if (handles == null) {
            handles = new SelectionHandles(activity, theme);
        }
        handles.showSelection(highlights);
    }
}
