/*
 * Exposes bookmark state at the reader's current position to the label UI through
 * LabelContract.LabelModel. The position comes from the ReaderSdk controller's chapter and page
 * indices, and lookups and writes go through BookmarkManager. The color chosen for the next
 * bookmark is held in a LabelSyncSettings instance between addLabelAt and getPendingIndex. The
 * constructor registers an internal listener with the manager, so inserts reported by the manager
 * reach whatever ChangeListener was last set through addListener.
 */
package com.bravadex.tmreader.reader.business.bookmark;

import com.bravadex.android.readsdk.api.Bookmark;
import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.api.TocItem;
import com.bravadex.android.readsdk.content.ReadController;
import com.bravadex.android.readsdk.content.Reader;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.reader.label.LabelContract;
import com.bravadex.reader.data.model.Label;
import com.bravadex.tmreader.reader.model.ChapterStateCache;

import java.util.List;

public class BookmarkPresenter implements LabelContract.LabelModel {
    private final ReaderSdk readerControl;
    private final BookmarkManager bookmarkRepo;
    private final ChapterStateCache readerModel;
    private final LabelSyncSettings bookmarkTracker;
    /**
     * Only one listener is kept. A later addListener call replaces it, and null is accepted, which
     * silences notifications.
     */
    private LabelContract.ChangeListener callback;

    public BookmarkPresenter(ReaderSdk readerControl, BookmarkManager repository, ChapterStateCache model) {
        this.readerModel = model;
        this.readerControl = readerControl;
        bookmarkTracker = new LabelSyncSettings();
        bookmarkRepo = repository;
        // The anonymous listener field is initialised before the constructor body runs, so it is
        // not null here. Inserts that arrive before addListener is called are dropped because
        // callback is still null.
        bookmarkRepo.addListener(listener);
    }

    @Override
    public void addListener(LabelContract.ChangeListener listener) {
        this.callback = listener;
    }

    @Override
    public boolean isFull() {
        // During animation this returns false without reading the current bookmark or the chapter
        // cache.
        if (readerControl.isAnimating()) {
            return false;
        }

        Bookmark currentBookmark = readerControl.getCurrentBookmark();
        int chapter = currentBookmark.getChapterIndex();

        return readerModel.isChapterCached(chapter);
    }

    @Override
    public int getSelectedIndex() {
        ReadController controller = readerControl.getReaderController().getController();
        return findSlot(controller.getChapterIndex(), controller.getPageIndex());
    }

    @Override
    public int findSlot(int chapterIndex, int pageIndex) {
        List<Label> bookmarks = bookmarkRepo.findBookmarks(readerControl, chapterIndex, pageIndex);
        // The result is the type of the last bookmark returned for that page, so when several
        // bookmarks share a page the last one wins. A null or empty list gives -1.
        return bookmarks == null || bookmarks.isEmpty() ? -1 : bookmarks.get(bookmarks.size() - 1).getType();
    }

    @Override
    public int getPendingIndex() {
        return bookmarkTracker.getLabelColor();
    }

    @Override
    public void addLabelAt(int labelColor) {
        bookmarkTracker.setLabelColor(labelColor);
    }

    @Override
    public void notifyLabelAdded(int labelColor) {
        Bookmark currentBookmark = readerControl.getCurrentBookmark();
        Label markItem = new Label();
        markItem.setBookId(readerModel.getBookId());
        markItem.setChapterId("" + currentBookmark.getChapterIndex());
        markItem.setOffset(currentBookmark.getOffset());
        markItem.setOffsetType(currentBookmark.getType());
        // Progress is scaled by 10000 and truncated by the cast, so a progress of 0.45678 is
        // stored as 4567.
        markItem.setPercent((int) (getReadPercent(readerControl) * 10000));
        markItem.setUpdateTime(CommonUtils.currentTimeSeconds());
        markItem.setType(labelColor);

        String chapterName = readerControl.getChapterTitle(2);
        fillChapterInfo(markItem, chapterName);

        ReadController controller = readerControl.getReaderController().getController();
        int pageIndex = controller.getPageIndex();
        bookmarkRepo.addBookmark(markItem, pageIndex);
    }

    private float getReadPercent(ReaderSdk currentReaderControl) {
        Reader reader = currentReaderControl.getReaderController();
        ReadController controller = reader.getController();
        return reader.getChapterProgress(controller.getChapterIndex(), controller.getPageIndex());
    }

    private void fillChapterInfo(Label item, String chapterName) {
        // The value from getPageCount is used as an index into the list returned by getPageLines,
        // so it must lie within that list's bounds.
        List<TocItem> chapters = readerControl.getPageLines();
        int chapterIndex = readerControl.getPageCount();

        // walk back to the nearest level-1 entry, falling back to the first one
        int partIndex = chapterIndex;
        // For example, levels [1, 2, 2] with index 2 stop at 0. If no entry has level 1, the loop
        // ends at -1 and the first entry is used instead.
        for (; partIndex >= 0; partIndex--) {
            if (chapters.get(partIndex).getLevel() == 1) {
                break;
            }
        }
        if (partIndex < 0) {
            partIndex = 0;
        }

        TocItem part = chapters.get(partIndex);
        TocItem chapter = chapters.get(chapterIndex);
        item.setContentFields(chapterIndex, chapter.getTitle(), chapterName, chapter.getLevel(), partIndex, part.getTitle());
    }

    @Override
    public void removeSelected() {
        ReadController controller = readerControl.getReaderController().getController();
        int chapter = controller.getChapterIndex();
        int page = controller.getPageIndex();
        // Removes the whole group for the current chapter and page, not only the bookmark that
        // findSlot reports.
        bookmarkRepo.removeGroup(chapter, page);
    }

    private BookmarkListener listener = new BookmarkListener() {
        @Override
        public void onInserted(Label item) {
            if (callback != null) {
                callback.onDataChanged();
            }
        }

        @Override
        public void onBatchInserted(List<Label> labelItems) {
            if (callback != null) {
                callback.onDataChanged();
            }
        }

        // Deletions are not forwarded, so the ChangeListener only hears about inserts.
        @Override
        public void onDeleted(Label item) {

        }

        @Override
        public void onBatchDeleted(List<Label> labelItems) {

        }
    };
}
