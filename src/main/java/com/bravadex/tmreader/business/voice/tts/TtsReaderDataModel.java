/*
 * Holds the text and highlight rectangles that text-to-speech reads for the current reader page,
 * taken from a VoiceController that setPlayer must supply before any method that uses the player
 * runs. loadContent copies each SentenceInfo's text and rect list into two parallel lists indexed
 * by pageIndex. nextPageIfAuto advances pageIndex, and nextPage checks it against the list end and
 * clears everything once the last entry is reached. snapshotState records the player's chapter,
 * page, count, index and height so that isPageChanged can later tell whether the reader moved. The
 * remaining methods pass queries, page turns and playback control straight to the player.
 */
package com.bravadex.tmreader.business.voice.tts;

import android.content.Context;
import android.graphics.Rect;

import com.bravadex.android.readsdk.api.SentenceInfo;
import com.bravadex.android.utils.CollectionUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.business.voice.core.PageInfo;
import com.bravadex.tmreader.business.voice.core.VoiceController;
import com.bravadex.tmreader.reader.model.PageTurnResult;
import com.melnetro.android.main.R;

import java.util.ArrayList;
import java.util.List;

public class TtsReaderDataModel {
    /**
     * Null until loadContent sees state 1, and null again after clearContent. Entry i lines up
     * with contents.get(i) and pageRects.get(i).
     */
    private List<SentenceInfo> pages;    // 一页包含的SentenceInfo的集合
    private VoiceController player;
    private List<String> contents = new ArrayList<>();
    private List<List<Rect>> pageRects = new ArrayList<>();
    private boolean paused = false;
    private boolean autoTurn = true;

    private int pageIndex = 0;
    private int chapterIndex = -1;
    private int readPageIndex = -1;
    private int pageCount = -1;
    private int pageWidth = -1;
    private int pageHeight = -1;

    /**
     * Set by loadContent from player.getPageType(): 1 loads readable text and 2 loads a
     * purchase-needed message. isReadable also accepts 3, and getContentType folds every value
     * other than 1 into 2.
     */
    private int state = 1;//state of the content

    public void setPlayer(VoiceController player) {
        this.player = player;
    }

    /**
     * Appends to contents and pageRects without clearing them first, so reset(), or nextPage()
     * reaching the end, must run between loads or earlier entries stay in front. State 2 adds one
     * message and no rect list, so getPageRects(0) then returns null. Any other state adds nothing
     * and is returned unchanged.
     */
    int loadContent(Context context) {
        state = player.getPageType();
        switch (state) {
            case 1: // 可朗读的正文
                pages = player.getPageList();
                if (pages != null && !pages.isEmpty()) {
                    for (int i = 0; i < pages.size(); i++) {
                        contents.add(pages.get(i).getContent());
                        pageRects.add(pages.get(i).getRectList());
                    }
                }
                break;
            case 2: // 需要购买
                contents.add(context.getString(R.string.voice_content_loading_need_buy));
                break;
        }

        return state;
    }

    void setPaused(boolean paused) {
        this.paused = paused;
    }

    public int getState() {
        return state;
    }

    /**
     * 通过屏幕坐标y来获取所在的页面page index
     */
    int getPageIndexByY(int y) {
        if (CollectionUtils.isEmpty(pages)) {
            return 0;
        }
        // Walks adjacent pairs and stops at the first entry whose last rect bottom is below y.
        // Example: entry 0 ends at bottom 500 and entry 1 starts at top 480. y=300 gives 0, and
        // y=490 lies in the overlap and gives 1. A pair where either entry has no rects is
        // skipped.
        for (int i = 0; i < pages.size() - 1; i++) {
            Rect lastRect = getLastRect(pages.get(i));
            Rect nextFirstRect = getFirstRect(pages.get(i + 1));
            if (lastRect != null && nextFirstRect != null) {
                if (y < lastRect.bottom) {
                    if (y > nextFirstRect.top) {
                        return i + 1;
                    } else {
                        return i;
                    }
                }
            }
        }
        // When y is at or below every checked bottom, the last entry is taken.
        return pages.size() - 1;
    }

    private Rect getFirstRect(SentenceInfo page) {
        if (page == null || page.getRectList() == null || page.getRectList().size() <= 0) {
            return null;
        }
        return page.getRectList().get(0);
    }

    private Rect getLastRect(SentenceInfo page) {
        if (page == null || page.getRectList() == null || page.getRectList().size() <= 0) {
            return null;
        }
        return page.getRectList().get(page.getRectList().size() - 1);
    }

    /**
     * Drops the loaded entries but keeps state, pageIndex and the snapshot fields.
     */
    private void clearContent() {
        pages = null;
        contents.clear();
        pageRects.clear();
    }

    public boolean isReadable() {
        return state == 1 || state == 3;
    }

    public boolean isPaused() {
        return paused;
    }

    int getContentType() {
        return state == 1 ? 1 : 2;
    }

    public void setAutoTurn(boolean autoTurn) {
        this.autoTurn = autoTurn;
    }

    /**
     * 如果是自动翻页，增加page index
     */
    void nextPageIfAuto() {
        // With autoTurn off pageIndex stays where it is; reset() turns autoTurn back on.
        if (autoTurn) {
            pageIndex++;
        }
    }

    boolean isAtChapterEnd() {
        return player.hasNextPage();
    }

    int[] getScreenSize() {
        return player.getReadViewLocationOnScreen();
    }

    int getChapterPageCount() {
        PageInfo page = player.getCurrentPageInfo();
        return page == null ? 0 : page.getPageCount();
    }

    boolean isChapterLoaded() {
        return player.hasPreviousPage();
    }

    /**
     * Call this before a new loadContent, because loadContent only appends.
     */
    void reset() {
        pageIndex = 0;
        autoTurn = true;
        paused = false;
        clearContent();
    }

    public String getCurrentContent() {
        return getContent2(pageIndex);
    }

    public String getContent2(int index) {
        // Returns null for an out-of-range index rather than throwing, so callers must treat null
        // as "nothing to read".
        if (contents.isEmpty() || index < 0 || index >= contents.size()) {
            return null;
        }
        return contents.get(index);
    }

    boolean isContentEmpty() {
        return contents.isEmpty();
    }

    public List<Rect> getCurrentPageRects() {
        return getPageRects(pageIndex);
    }

    public List<Rect> getPageRects(int index) {
        if (pageRects == null || pageRects.isEmpty() || index < 0 || index >= pageRects.size()) {
            return null;
        }
        return pageRects.get(index);
    }

    /**
     * Only tests and never increments; nextPageIfAuto moves the index. Example: with 3 entries,
     * pageIndex 1 returns true, while pageIndex 2 resets pageIndex to 0, clears the content and
     * returns false.
     */
    public boolean nextPage() {
        if (!contents.isEmpty()) {
            if (pageIndex < contents.size() - 1) {
                return true;
            } else {
                pageIndex = 0;
                clearContent();
                return false;
            }
        }
        return false;
    }

    /**
     * Each PageInfo field falls back to -1 when the player has no current page. pageWidth stores
     * player.getCurrentIndex(), and getWidth returns that value.
     */
    public void snapshotState() {
        PageInfo page = player.getCurrentPageInfo();
        pageCount = page == null ? -1 : page.getPageCount();
        chapterIndex = page == null ? -1 : page.getChapterIndex();
        readPageIndex = page == null ? -1 : page.getPageIndex();
        pageWidth = player.getCurrentIndex();
        pageHeight = player.getPageHeight();
    }

    int getPageCount() {
        return pageCount;
    }

    int getWidth() {
        return pageWidth;
    }

    int getChapterIndex() {
        return chapterIndex;
    }

    int getReadPageIndex() {
        return readPageIndex;
    }

    int getPageHeight() {
        return pageHeight;
    }


    public boolean isPageChanged() {
        PageInfo page = player.getCurrentPageInfo();
        int newChapterIndex = page == null ? -1 : page.getChapterIndex();
        int newIndex = page == null ? -1 : player.getCurrentIndex();
        int newReadPageIndex = page == null ? -1 : page.getPageIndex();
        int newCount = page == null ? -1 : page.getPageCount();
        int newHeight = player.getPageHeight();
        int oldReadPageIndex = getReadPageIndex();
        int oldWidth = getWidth();
        int oldChapterIndex = getChapterIndex();
        int oldPageCount = getPageCount();
        int oldHeight = getPageHeight();
        LogUtils.debug("TtsReaderDataModel", "switchPage--isPageChange(page) chapter=" + newChapterIndex + "[" +
                oldChapterIndex + "]" + "page= " + newReadPageIndex + " [" + oldReadPageIndex + "] " + "pageCount="
                + newCount + " [" + oldPageCount + "]");
        // Reports a change when any of the five values differs from the snapshot. Before the first
        // snapshotState all old values are still -1.
        return !(newChapterIndex == oldChapterIndex && newReadPageIndex == oldReadPageIndex && newCount
                == oldPageCount && newIndex == oldWidth && newHeight == oldHeight);
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    PageTurnResult getPageTurnResult(int readerView, int direction) {
        return player.turnPage(readerView, direction);
    }

    void updateReadPosition(int direction) {
        player.controlPlayback(direction);
    }
}
