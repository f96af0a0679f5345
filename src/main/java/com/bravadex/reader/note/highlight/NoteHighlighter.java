/*
 * Draws a briefly fading highlight over a note's text range on the reader surface. setNote stores
 * a pending note; the next draw turns it into rectangles in the current chapter, converts them to
 * quads sized by the viewport, and posts a one-second fade of the highlight alpha down to zero
 * onto the main thread. While highlights exist, each draw repaints the current page, draws the
 * quads in the animated color and requests another frame until the fade ends; a touch down clears
 * them.
 */
package com.bravadex.reader.note.highlight;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.content.ReadController;
import com.bravadex.android.readsdk.content.Reader;
import com.bravadex.android.readsdk.feature.SurfaceAdapter;
import com.bravadex.android.readsdk.util.CollectionUtils;
import com.bravadex.android.readsdk.view.render.PageRenderer;
import com.bravadex.android.readsdk.view.render.QuadBuffers;
import com.bravadex.reader.note.NoteColorUtil;
import com.bravadex.reader.note.model.BookNote;
import com.bravadex.tmreader.reader.theme.ThemePalette;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NoteHighlighter extends SurfaceAdapter {

    private final ReaderSdk readerHost;
    private final Context context;
    /**
     * Filled and read during drawing and cleared from the gesture listener; the copy-on-write list
     * lets iteration in onBeforeDraw go on while it changes.
     */
    private final List<QuadBuffers> highlights = new CopyOnWriteArrayList<>();
    private BookNote pendingNote;
    private int pageWidth;
    private int pageHeight;
    private int highlightColor;
    private ValueAnimator colorAnimator;
    private Handler handler = new Handler(Looper.getMainLooper());

    public NoteHighlighter(ReaderSdk readerHost) {
        super(readerHost.getReaderView());
        this.context = readerHost.getContext();
        this.readerHost = readerHost;
    }

    public void applyTheme(ThemePalette palette) {
        highlightColor = NoteColorUtil.getNoteColor(context, palette);
    }

    public void setNote(BookNote note) {
        // An empty range (start equals end) is ignored and leaves any earlier pending note in
        // place.
        if (note.getStartOffset() != note.getEndOffset()) {
            pendingNote = note;
        }
    }

    void clearHighlights() {
        if (!highlights.isEmpty()) {
            highlights.clear();
            requestRender();
        }
    }

    @Override
    public void onViewportChanged(PageRenderer pageRenderer,
                                  int viewPortWidth, int viewPortHeight) {
        super.onViewportChanged(pageRenderer, viewPortWidth, viewPortHeight);
        pageWidth = viewPortWidth;
        pageHeight = viewPortHeight;
    }

    @Override
    public boolean onBeforeDraw(PageRenderer pageRenderer) {
        if (pendingNote != null) {
            buildHighlights();
        }

        // Returning false leaves the normal draw alone; once highlights exist, this method draws
        // the page itself and returns true.
        if (highlights.isEmpty()) {
            return false;
        }

        pageRenderer.drawCurrentPage();

        for (QuadBuffers quads : highlights) {
            quads.setColor(getHighlightColor());
            quads.draw();
        }

        updateAnimation();
        return true;
    }

    private void buildHighlights() {
        highlights.clear();
        Reader reader = readerHost.getReaderController();
        ReadController controller = reader.getController();
        int chapterIndex = getChapterIndex();
        // The pending note is kept when its chapter is not the current one or not cached, so a
        // later draw tries again.
        if (chapterIndex != controller.getChapterIndex()
                || !controller.isChapterCached(chapterIndex)) {
            return;
        }

        List<Rect> rects = reader.getHighlightRects(
                pendingNote.getStartOffset(), pendingNote.getEndOffset());
        // Cleared as soon as rects are requested, so an empty result is not retried.
        pendingNote = null;
        if (CollectionUtils.isEmpty(rects)) {
            return;
        }

        List<QuadBuffers> quads = new ArrayList<>();
        for (Rect rect : rects) {
            QuadBuffers quad = new QuadBuffers();
            quad.setPositionRect(new RectF(rect), pageWidth, pageHeight);
            quads.add(quad);
        }

        highlights.addAll(quads);
        postStartAnimation();
    }

    private int getChapterIndex() {
        try {
            // The chapter id is parsed as the chapter index; a non-numeric id gives -1.
            return Integer.valueOf(pendingNote.getChapterId());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void postStartAnimation() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                startAnimation();
            }
        });
    }

    private synchronized void startAnimation() {
        // Fades from the color's own alpha (0x4C, i.e. 76, from NoteColorUtil) down to 0 over 1000
        // ms.
        ValueAnimator animator = ValueAnimator.ofInt((highlightColor >> 24) & 0xFF, 0);
        animator.setDuration(1000);
        animator.start();
        colorAnimator = animator;
        requestRender();
    }

    /**
     * Fully transparent 0 when no fade is active; e.g. an animated alpha of 38 on 0x4C112233 gives
     * 0x26112233.
     */
    private synchronized int getHighlightColor() {
        if (colorAnimator != null) {
            int alpha = (Integer) colorAnimator.getAnimatedValue();
            return (highlightColor & 0x00FFFFFF) | (alpha << 24);
        } else {
            return 0;
        }
    }

    /**
     * Requests frames while the fade runs; once it ends the animator is dropped, so any later draw
     * of these quads uses color 0 until a touch clears them.
     */
    private synchronized void updateAnimation() {
        if (colorAnimator != null) {
            if (colorAnimator.isRunning()) {
                requestRender();
            } else {
                colorAnimator = null;
            }
        }
    }
}
