package com.bravadex.tmreader.business.voice.core;

import android.graphics.Rect;

import com.bravadex.android.readsdk.api.SentenceInfo;
import com.bravadex.tmreader.reader.model.ChapterStateCache;
import com.bravadex.tmreader.reader.model.PageTurnResult;

import java.util.List;

/**
 * This interface defines the controller functionality that needs to be implemented
 * by the reading system for the TTS.
 */
public interface VoiceController {

    /**
     * Get a read model for chapter it can determine the source of chapter display.
     *
     * @return the read model.
     */
    ChapterStateCache getReadModel();

    /**
     * Retrieve the list of content text entities on the current page.
     *
     * @return The list of text elements.
     */
    List<SentenceInfo> getPageList();

    /**
     * Get the location of the readView on the screen (typically this is the top-left corner).
     *
     * @return A 2-element array with x and y offsets.
     */
    int[] getReadViewLocationOnScreen();

    /**
     * Get the page information object.
     *
     * @return Current page data.
     */
    PageInfo getCurrentPageInfo();

    /**
     * Classify the current chapter; 10 when none of the known states apply.
     */
    int getPageType();

    /**
     * Whether there is a previous page.
     */
    boolean hasPreviousPage();

    /**
     * Whether there is a next page.
     */
    boolean hasNextPage();

    /**
     * Unregister the reader event listener.
     */
    void unregisterListener();

    /**
     * Register the page-turn event listener.
     */
    void setPageTurnListener(PageTurnListener listener);

    /**
     * Set rects to exclude from touch handling.
     */
    void setTouchExcludeRects(List<Rect> views);

    /**
     * Turn the page to the next or previous depending on the direction.
     *
     * @param direction The direction of the page turn (horizontal, vertical, or turn to specific index).
     * @param turnTo    The page number to turn to (used when not turning 1 page).
     */
    PageTurnResult turnPage(int direction, int turnTo);

    /**
     * Set page mode.
     */
    void setTurnMode(boolean open);

    /**
     * Get the overall height of the page view.
     *
     * @return The height of the page in pixels.
     */
    int getPageHeight();

    /**
     * Forward a playback action to the reader.
     *
     * @param action The action code.
     */
    void controlPlayback(int action);

    /**
     * Set whether the reader is in voice mode.
     */
    void setActive(boolean active);

    /**
     * Get the current index reported by the reader.
     */
    int getCurrentIndex();

    /**
     * A callback for page turn events.
     */
    interface PageTurnListener {

        /**
         * Events triggered when the page turn operation is completed.
         */
        void onPageTurnDone();
    }

}
