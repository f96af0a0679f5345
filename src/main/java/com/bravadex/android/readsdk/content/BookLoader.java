/*
 * Opens a local book from a file path through the layout engine and keeps the book's catalog, its
 * chapter list and a map from chapter to catalog position. openBook checks the path, then loadBook
 * stores the engine's book id on the reading state, runs the onPaginateStart hook, restores any
 * bookmark and finally reloads chapters and catalog. The map built at the end of that chain
 * answers getCurrentPageIndex, while jumpToPage goes the other way, from a catalog position to a
 * chapter or URI. Progress within a chapter is interpolated from the chapter's start and end
 * progress, or estimated from chapter and page counts when both are zero.
 */
package com.bravadex.android.readsdk.content;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bravadex.android.readsdk.api.Bookmark;
import com.bravadex.android.readsdk.api.ChapterInfo;
import com.bravadex.android.readsdk.api.CryptoParams;
import com.bravadex.android.readsdk.api.TocItem;
import com.bravadex.android.readsdk.exception.LocalBookOpenException;
import com.bravadex.android.readsdk.exception.ReadSdkException;
import com.bravadex.android.readsdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Book loader.
 */
public class BookLoader extends BaseReaderController {

    /**
     * Refilled from the engine's table of contents on each load; getCatalog hands out this list
     * itself, not a copy.
     */
    private final List<TocItem> catalog = new ArrayList<>();
    /**
     * Copy-on-write so callers can iterate while a reload replaces the contents with clear and
     * addAll.
     */
    private final List<ChapterInfo> chapters = new CopyOnWriteArrayList<>();

    /**
     * Indexed by chapter, holding a catalog position; rebuilt by buildPageMap after every chapter
     * load.
     */
    private int[] chapterPageMap;

    @Override
    public void openBook(Object data, Bookmark bookmark, CryptoParams cryptoParams) throws ReadSdkException {
        String bookPath = null;
        // Only a non-empty String path is accepted; anything else, null included, fails before the
        // engine is touched.
        if (data instanceof String) {
            bookPath = (String) data;
            if (TextUtils.isEmpty(bookPath)) {
                throw new ReadSdkException("传入书籍路径为空");
            }
        } else {
            throw new ReadSdkException("传入数据非法");
        }
        try {
            loadBook(bookPath, bookmark);
            // The first chapter is opened with crypto parameters only when some are given, and
            // only after the whole book has loaded.
            if (cryptoParams != null) {
                layoutEngine.openChapter(readingState, cryptoParams);
            }
        } catch (LocalBookOpenException ex) {
            // Wraps the failure together with the book path, so the caller learns which file
            // failed to open.
            throw new LocalBookOpenException(bookPath, ex);
        }
    }

    /**
     * Load book.
     */
    private void loadBook(String bookPath, Bookmark bookmark) throws LocalBookOpenException {
        long id = layoutEngine.openBookDefault(bookPath);
        readingState.setBookId(id);

        // Runs after the book id is stored and before the bookmark and chapters load; subclasses
        // hook in here.
        onPaginateStart();

        if (bookmark != null) {
            // Restored before loadChapterData, so the position is set before the chapter list and
            // catalog are built.
            restoreBookmark(bookmark);
        }

        loadChapterData();
    }

    /**
     * Load chapter list.
     */
    private void loadChapterData() throws LocalBookOpenException {

        int chapterCount = layoutEngine.loadBook(readingState);
        readingState.setChapterCount(chapterCount);

        // Cleared first so a book without a table of contents ends up with an empty catalog rather
        // than the previous book's.
        catalog.clear();
        List<TocItem> tocList = layoutEngine.getToc(readingState);
        if (tocList != null && !tocList.isEmpty()) {
            catalog.addAll(tocList);
        }

        int count = layoutEngine.loadBook(readingState);
        // Collected in a separate list and swapped in with clear and addAll, so the shared list
        // changes only at the end.
        List<ChapterInfo> infoList = new ArrayList<>();
        for (int index = 0; index < count; index++) {
            ChapterInfo info = layoutEngine.getChapterAt(readingState, index);
            infoList.add(info);
        }
        chapters.clear();
        chapters.addAll(infoList);

        // Must follow both fills, because the map reads the new catalog and the chapter count.
        buildPageMap();
        onCatalogReady();
    }

    /**
     * Called once the chapters and the catalog of a newly opened book are known.
     */
    protected void onCatalogReady() {
    }

    /**
     * 获取目录列表
     */
    @Override
    public List<TocItem> getCatalog() {
        return catalog;
    }

    /**
     * 获取章节信息
     */
    @Override
    public ChapterInfo getChapter(int chapterIndex) {
        // Out-of-range indexes, negative ones included, give null instead of throwing.
        if (chapterIndex >= 0 && chapterIndex < chapters.size()) {
            return chapters.get(chapterIndex);
        }
        return null;
    }

    @Override
    public List<ChapterInfo> getChapters() {
        return chapters;
    }

    @Override
    public int getChapterCount() {
        return chapters.size();
    }

    @Override
    public void setChapter(int index, ChapterInfo chapterInfo) {
        // Unlike getChapter there is no bounds check; the list's set throws for an index outside
        // the current chapters.
        chapters.set(index, chapterInfo);
    }

    @Override
    public float getChapterProgress(int chapterIndex, int pageIndex) {
        ChapterInfo chapter = readingState.getChapter(chapterIndex);
        if (chapter == null) {
            return 0.0f;
        }
        float start = chapter.getStartProgress();
        float end = chapter.getEndProgress();
        int pc = chapter.getPageCount();
        // Both ends zero means the chapter carries no progress data, so the position is estimated
        // from counts, e.g. chapter 2 of 10 at page 3 of 6 gives 0.2 + 0.5 / 10 = 0.25, capped at
        // 1.
        if (SdkUtils.isFloatEqual(start, 0.0f) && SdkUtils.isFloatEqual(end, 0.0f)) {
            int cc = readingState.getChapterCount();
            if (cc <= 0) {
                return 0.0f;
            } else {
                float progress = 1.0f * chapterIndex / cc;
                if (pc > 0) {
                    progress = progress + 1.0f * pageIndex / pc / cc;
                }
                return progress > 1f ? 1f : progress;
            }
        } else {
            if (pc > 0) {
                // Linear within the chapter's range: start 0.4, end 0.5, page 2 of 4 gives 0.4 +
                // 0.1 × 2 / 4 = 0.45.
                return start + (end - start) * pageIndex / pc;
            } else {
                return start;
            }
        }
    }

    /**
     * Maps every chapter index to the index of the catalog item it belongs to.
     */
    private void buildPageMap() {
        // Each chapter gets the position of the first catalog item at or after it: catalog
        // chapters 0, 2, 5 with seven chapters give 0,1,1,2,2,2,3, so chapters past the last item
        // get the catalog size. A repeated chapter index writes nothing but still advances the
        // offset.
        int chapterCount = getController().getChapterCount();
        int index = 0;
        if (chapterCount > 0) {
            chapterPageMap = new int[chapterCount];
            int offset = 0;
            for (TocItem item : catalog) {
                for (; index <= item.getChapterIndex(); index++) {
                    chapterPageMap[index] = offset;
                }
                index = item.getChapterIndex() + 1;
                offset++;
            }
            for (; index < chapterCount; index++) {
                chapterPageMap[index] = offset;
            }
            return;
        }
        chapterPageMap = new int[0];
    }

    @Override
    public int getCurrentPageIndex() {
        int chapterIndex = readingState.getChapterIndex();
        // Chapter indexes outside the map fall back to catalog position 0.
        if (chapterIndex >= 0 && chapterIndex < chapterPageMap.length) {
            return chapterPageMap[chapterIndex];
        } else {
            return 0;
        }
    }

    /**
     * 跳转到目录指向的阅读位置。
     *
     * @param position 目录索引
     */
    @Override
    public void jumpToPage(int position) {
        // position is a catalog index, not a layout page; anything out of range is ignored.
        if (catalog.isEmpty() || position < 0 || position >= catalog.size()) {
            return;
        }
        TocItem toc = catalog.get(position);
        if (toc == null) {
            return;
        }
        String uri = toc.getUri();
        // Items without a URI go straight to their chapter index.
        if (TextUtils.isEmpty(uri)) {
            gotoChapter(toc.getChapterIndex());
        } else {
            // A URI the engine cannot place, reported as a negative index, also falls back to the
            // item's chapter index.
            int index = layoutEngine.findChapterIndex(getController(), uri);
            if (index < 0) {
                gotoChapter(toc.getChapterIndex());
            } else {
                jumpToUri(uri);
            }
        }
    }

    @Override
    public ChapterInfo getChapterForMark(MarkInfo mark, Bitmap bitmap) {
        // Asks the engine for the chapter by the mark's index; the bitmap is not read here.
        return layoutEngine.getChapter(readingState, mark.getChapterIndex());
    }
}
