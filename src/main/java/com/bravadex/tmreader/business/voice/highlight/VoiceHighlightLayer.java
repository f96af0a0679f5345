/*
 * Connects the highlight drawer to the reader SDK as a feature. The constructor creates one
 * HighlightDrawer on the reader view, and getSurfaceListener hands that same drawer to the SDK.
 * Highlight rectangles and theme changes are passed straight through to it.
 */
package com.bravadex.tmreader.business.voice.highlight;

import android.graphics.Rect;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.feature.AbstractFeature;
import com.bravadex.android.readsdk.feature.SurfaceListener;
import com.bravadex.tmreader.reader.model.ThemeChangeListener;
import com.bravadex.tmreader.reader.theme.ThemePalette;

import java.util.List;

public class VoiceHighlightLayer extends AbstractFeature implements ThemeChangeListener {
    private HighlightDrawer drawer;

    @Override
    public SurfaceListener getSurfaceListener() {
        return getDrawer();
    }

    public VoiceHighlightLayer(ReaderSdk readerSdk) {
        super(readerSdk);
        drawer = new HighlightDrawer(readerSdk.getReaderView());
    }

    public HighlightDrawer getDrawer() {
        return drawer;
    }


    public void setHighlights(List<Rect> rects) {
        drawer.setHighlights(rects);
    }

    @Override
    public void onThemeChanged(ThemePalette palette, boolean select) {
        // Only highlights built after this call take the new color, because setHighlights stores
        // the color inside each buffer when it creates it.
        drawer.setTheme(palette);
    }
}
