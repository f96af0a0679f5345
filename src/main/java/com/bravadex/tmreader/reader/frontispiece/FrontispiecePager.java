/*
 * Wraps another Reader so the book gains a one-page title chapter at index -1 and an extra final
 * page on every chapter whose data-provider name is non-empty. After either open method, titles,
 * header names and a flag for uncached chapters are copied from the catalog. Chapter lookups,
 * backward paging from chapter 0, the initial mark and bookmark conversion are overridden so that
 * both kinds of added page behave as real positions.
 */
package com.bravadex.tmreader.reader.frontispiece;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bravadex.android.readsdk.api.ActionCallback;
import com.bravadex.android.readsdk.api.Bookmark;
import com.bravadex.android.readsdk.api.ChapterInfo;
import com.bravadex.android.readsdk.api.CryptoParams;
import com.bravadex.android.readsdk.content.MarkInfo;
import com.bravadex.android.readsdk.content.Reader;
import com.bravadex.android.readsdk.content.ReaderDelegate;
import com.bravadex.android.readsdk.exception.ReadSdkException;
import com.bravadex.android.utils.CollectionUtils;

import java.util.List;

public class FrontispiecePager extends ReaderDelegate {

    private final MiaoduDataProvider dataSource;
    private final ChapterInfo titlePage;

    FrontispiecePager(Reader source, MiaoduDataProvider dataSource) {
        super(source);
        this.dataSource = dataSource;
        // Built once, so every -1 lookup returns this same instance.
        titlePage = new ChapterInfo();
        titlePage.setChapterIndex(-1);
        titlePage.setTitle("扉页");
        titlePage.setPageCount(1);
    }

    @Override
    public void openBookWithCallback(Object o, Bookmark bookmark, CryptoParams cryptoParams, ActionCallback actionCallback) {
        // The caller's callback is withheld from super and receives onSuccess here only after
        // markTitlePages has run.
        super.openBookWithCallback(o, bookmark, cryptoParams, null);
        markTitlePages();
        if (actionCallback != null) {
            actionCallback.onSuccess();
        }
    }

    @Override
    public void openBook(Object o, Bookmark bookmark, CryptoParams cryptoParams) throws ReadSdkException {
        super.openBook(o, bookmark, cryptoParams);
        markTitlePages();
    }

    private void markTitlePages() {
        List<ChapterInfo> chapters = super.getChapters();
        // Titles are filled only when the catalog matches the chapters one-for-one; an empty
        // chapter list, an already-titled first chapter, a missing catalog or a size mismatch
        // leave everything untouched.
        if (CollectionUtils.isEmpty(chapters)) {
            return;
        }
        if (!TextUtils.isEmpty(chapters.get(0).getTitle())) {
            // chapters已经设置过标题
            return;
        }
        List<com.bravadex.tmreader.reader.model.ChapterInfo> catalogs = dataSource.getCatalogList();
        if (catalogs == null || catalogs.size() != chapters.size()) {
            return;
        }
        for (int i = 0; i < catalogs.size(); i++) {
            ChapterInfo chapterInfo = chapters.get(i);
            com.bravadex.tmreader.reader.model.ChapterInfo modelChapter = catalogs.get(i);
            chapterInfo.setTitle(modelChapter.getTitle());
            chapterInfo.setHeaderDisplayName(modelChapter.getTitle());

            if (!dataSource.isChapterCached(i)) {
                // Chapters the provider reports as not cached get flag 4.
                chapterInfo.setFlag(4);
            }
        }
    }

    @Override
    public MarkInfo getLastMark() {
        MarkInfo mark = getController().getMarkInfo();
        // At chapter 0 page 0 with a loaded catalog, the title page is reported instead, carrying
        // the current back bitmap.
        if (mark.getChapterIndex() == 0 && mark.getPageIndex() == 0) {
            List<com.bravadex.tmreader.reader.model.ChapterInfo> catalogs = dataSource.getCatalogList();
            if (catalogs != null) {
                mark = MarkInfo.ofChapterStart(this, -1);
                setMarkBitmap(mark, getBackBitmap());
                return mark;
            }
        }
        return super.getLastMark();
    }

    @Override
    public ChapterInfo getChapterForMark(MarkInfo mark, Bitmap bitmap) {
        if (mark.getChapterIndex() == -1) {
            // super still receives the mark and bitmap, but its result is discarded in favour of
            // the title page.
            super.getChapterForMark(mark, bitmap);
            return titlePage;
        } else {
            return addTitlePageCount(super.getChapterForMark(mark, bitmap));
        }
    }

    @Override
    public ChapterInfo getPendingChapter(int chapterIndex) {
        if (chapterIndex == -1) {
            return titlePage;
        }

        return addTitlePageCount(super.getPendingChapter(chapterIndex));
    }

    private ChapterInfo addTitlePageCount(ChapterInfo chapterInfo) {
        // Null for a null chapter or a negative page count; otherwise a named chapter gains one
        // page, e.g. 12 becomes 13 and index 12 becomes the phrase page.
        if (chapterInfo == null || chapterInfo.getPageCount() < 0) {
            return null;
        }
        int chapterIndex = chapterInfo.getChapterIndex();
        String name = dataSource.getChapterName(chapterIndex);
        if (!TextUtils.isEmpty(name)) {
            chapterInfo.setPageCount(chapterInfo.getPageCount() + 1);
        }
        return chapterInfo;
    }

    @Override
    public int prevPage() {
        int targetChapter = getController().getChapterIndex() - 1;
        // Going back from chapter 0 records the title page's start mark directly and returns 6
        // instead of delegating.
        if (targetChapter == -1) {
            recordMark(MarkInfo.ofChapterStart(this, targetChapter));
            return 6;
        } else {
            return super.prevPage();
        }
    }

    @Override
    public ChapterInfo getChapter(int chapterIndex) {
        if (chapterIndex == -1) {
            return titlePage;
        }
        return super.getChapter(chapterIndex);
    }


    @Override
    public Bookmark createBookmark(int chapterIndex, int pageIndex) {
        if (chapterIndex == -1) {
            // 扉页
            return new Bookmark(0, -1, 0);
        }
        String name = dataSource.getChapterName(chapterIndex);
        // A named chapter's last page is saved as a type-3 bookmark holding page 0, so no page
        // index is stored; getBookmarkPageIndex resolves it against the current page count.
        if (!TextUtils.isEmpty(name) && pageIndex == getChapter(chapterIndex).getPageCount() - 1) {
            // 金句页
            return new Bookmark(3, chapterIndex, 0);
        }
        return super.createBookmark(chapterIndex, pageIndex);
    }

    @Override
    public int getBookmarkPageIndex(Bookmark bookmark) {
        if (bookmark.getChapterIndex() == -1) {
            // Title-page bookmarks map to page 0, the only page of chapter -1.
            return 0;
        }
        if (bookmark.getType() == 3) {
            return getChapter(bookmark.getChapterIndex()).getPageCount() - 1;
        }
        return super.getBookmarkPageIndex(bookmark);
    }
}
