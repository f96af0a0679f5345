/*
 * Holds one book's playback progress as stored by VoicePlayHistoryDBControl: book id, chapter
 * index, seconds played and a done flag.
 */
package com.bravadex.tmreader.business.player.history;

public class VoicePlayHistoryInfo {
    private String mBookId;
    private int mChapterIndex;
    private int mPlaySecond;
    /**
     * Only the value 1 counts as done in isDone. Any other value, including the default 0, means
     * not finished.
     */
    private int mDoneState;

    public String getBookId() {
        return mBookId;
    }

    public void setBookId(String bookId) {
        mBookId = bookId;
    }

    public int getChapterIndex() {
        return mChapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        mChapterIndex = chapterIndex;
    }

    public int getPlaySecond() {
        return mPlaySecond;
    }

    public void setPlaySecond(int playSecond) {
        mPlaySecond = playSecond;
    }

    public int getDoneState() {
        return mDoneState;
    }

    public void setDoneState(int doneState) {
        mDoneState = doneState;
    }

    /**
     * 是否播完
     *
     * @return true，是
     */
    public boolean isDone() {
        return mDoneState == 1;
    }

    @Override
    public String toString() {
        // Used by the table class's debug logging.
        return "VoicePlayHistoryInfo{" +
                "mBookId=" + mBookId +
                ", mChapterIndex=" + mChapterIndex +
                ", mPlaySecond=" + mPlaySecond +
                ", mDoneState=" + mDoneState +
                '}';
    }
}
