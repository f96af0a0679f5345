package com.bravadex.tmreader.business.voice.tts;

import android.content.Context;
import android.graphics.Rect;

import com.bravadex.tmreader.business.voice.core.VoiceController;
import com.bravadex.tmreader.reader.model.PageTurnResult;

import java.util.List;

/**
 * Sentence cursor over the page the reader shows, for TtsPlayerManager. The sentences, their
 * rects and the page snapshot live in {@link TtsReaderDataModel}; the reader is reached through
 * the {@link VoiceController}.
 */
public class TtsPageProvider {
    private final TtsReaderDataModel model = new TtsReaderDataModel();
    private boolean bookComplete = false;

    public void setBook(VoiceController book) {
        model.setPlayer(book);
    }

    /**
     * Loads the sentences of the current page and returns its type (the controller's page type:
     * 1 readable, 2 to be bought, 3 downloading, 4 failed, 10 unknown).
     */
    public int loadDrawType(Context context) {
        return model.loadContent(context);
    }

    /**
     * Records which page the loaded sentences belong to.
     */
    public void loadPageContent() {
        model.snapshotState();
    }

    public String getCurrentText() {
        return model.getCurrentContent();
    }

    public List<Rect> getCurrentRects() {
        return model.getCurrentPageRects();
    }

    public boolean hasNextSentence() {
        return model.nextPage();
    }

    public void moveToNextSentence() {
        model.nextPageIfAuto();
    }

    public int getCurrentSentenceIndex() {
        return model.getPageIndex();
    }

    public void setCurrentSentenceIndex(int index) {
        model.setPageIndex(index);
    }

    /**
     * @param y offset from the top of the read view
     */
    public int findSentenceIndex(int y) {
        return model.getPageIndexByY(y);
    }

    public String getSentenceText(int index) {
        return model.getContent2(index);
    }

    public List<Rect> getSentenceRects(int index) {
        return model.getPageRects(index);
    }

    /**
     * Location of the read view on the screen, {x, y}.
     */
    public int[] getPagePosition() {
        return model.getScreenSize();
    }

    public PageTurnResult turnPage(int fetchType, int index) {
        return model.getPageTurnResult(fetchType, index);
    }

    /**
     * @param fetchType 4 for the next chapter, 1 for the previous one
     */
    public void jumpToChapter(int fetchType) {
        model.updateReadPosition(fetchType);
    }

    public boolean hasNextChapter() {
        return model.isAtChapterEnd();
    }

    public boolean hasPreviousChapter() {
        return model.isChapterLoaded();
    }

    public int getCurrentPage() {
        return model.getReadPageIndex();
    }

    /**
     * True once the reader shows another page than the one whose sentences were loaded.
     */
    public boolean isPageLoaded() {
        return model.isPageChanged();
    }

    public int getLoadState() {
        return model.getState();
    }

    /**
     * True when no sentence is left on the page: it had none, or the last one was passed.
     */
    public boolean isPageFinished() {
        return model.isContentEmpty();
    }

    public boolean isFinished() {
        return bookComplete;
    }

    /**
     * False when a notice, not the page, was spoken last, or the page can't be read.
     */
    public boolean canContinue() {
        return !model.isPaused() && model.isReadable();
    }

    /**
     * Why reading stops when it can't continue: 0 after a notice, else the page state.
     */
    public int getCompleteReason() {
        return model.isReadable() ? 0 : model.getState();
    }

    public void setContentPlaying(boolean playing) {
        model.setPaused(!playing);
    }

    public void setBookComplete(boolean complete) {
        bookComplete = complete;
    }

    public void resetState() {
        model.reset();
        bookComplete = false;
    }
}
