/*
 * Pages through a book by catalog item rather than by layout page: the current page is a position
 * in the table of contents, and next and previous move one item. That position is derived from the
 * controller's chapter and page index unless a jump has cached it; showing a page clears the cache
 * so the next query derives it again. onPaginateStart closes the book in the layout engine for the
 * controller, and chapter progress falls back to 0 instead of an estimate.
 */
package com.bravadex.android.readsdk.content;

import com.bravadex.android.readsdk.api.PageEvents;
import com.bravadex.android.readsdk.api.ChapterInfo;
import com.bravadex.android.readsdk.api.TocItem;
import com.bravadex.android.readsdk.util.SdkUtils;

import java.util.List;

public class PageNavigator extends BookLoader {

    /**
     * -1 means nothing cached; set by jumpToPage and reset by onPageShown.
     */
    private int cachedPageIndex = -1;

    @Override
    protected void onPaginateStart() {
        layoutEngine.closeBook(getController());
    }

    @Override
    public int getCurrentPageIndex() {
        // Right after a jump the target is returned even before the page is shown, so repeated
        // nextPage calls keep advancing.
        if (cachedPageIndex != -1) {
            return cachedPageIndex;
        }
        List<TocItem> catalog = getCatalog();
        if (catalog == null || catalog.isEmpty()) {
            return 0;
        }
        ReadController controller = getController();
        int chapterIndex = controller.getChapterIndex();
        int pageIndex = controller.getPageIndex();
        int res = -1;
        for (int index = 0; index < catalog.size(); index++) {
            int chapter = catalog.get(index).getChapterIndex();
            int uriPageIndex = catalog.get(index).getPageIndex();
            // Items of the current chapter are scanned in order, keeping the last one whose page
            // index is at or before the current page, e.g. items (chapter 1, page 0), (1, 5), (2,
            // 0) give 1 for chapter 1 page 7 and 0 for page 3.
            if (chapter == chapterIndex) {
                // A negative page index on an item matches the whole chapter at once.
                if (uriPageIndex < 0) {
                    res = index;
                    break;
                }
                if (uriPageIndex <= pageIndex) {
                    res = index;
                } else {
                    // The current page lies before this item and no earlier item matched: index 0
                    // gives 0, otherwise the previous item is taken if it shares the chapter, else
                    // this one.
                    if (res < 0) {
                        if (index <= 0) {
                            res = 0;
                            break;
                        }
                        int prevIndex = index - 1;
                        int prevChapter = catalog.get(prevIndex).getChapterIndex();
                        res = (prevChapter == chapter ? prevIndex : index);
                    }
                    break;
                }
            } else {
                // Passing the current chapter means the previous item is in effect; when the very
                // first item is already past it, 0 is used.
                if (chapter > chapterIndex) {
                    if (index > 0) {
                        res = index - 1;
                    } else {
                        res = 0;
                    }
                    break;
                }
            }
        }
        if (res < 0) {
            // No item decided the result: the position lies past every catalog entry, so the last
            // one is used.
            res = catalog.size() - 1;
        }
        return res;
    }

    @Override
    public void jumpToPage(int pageIndex) {
        super.jumpToPage(pageIndex);
        // Cached after the jump so getCurrentPageIndex reports the target until onPageShown.
        cachedPageIndex = pageIndex;
    }

    @Override
    public void onPageShown(MarkInfo markInfo) {
        cachedPageIndex = -1;
        super.onPageShown(markInfo);
    }

    /**
     * @return 0 without catalog, 4 at the last item, 2 after moving on
     */
    @Override
    public int nextPage() {
        List<TocItem> catalog = getCatalog();
        if (catalog == null || catalog.isEmpty()) {
            return 0;
        }
        int pageIndex = getCurrentPageIndex();
        // At the last item nothing moves; listeners are notified and 4 is returned.
        if (pageIndex >= catalog.size() - 1) {
            PageEvents.notifyNoNextChapter();
            return 4;
        }
        pageIndex = pageIndex + 1;
        jumpToPage(pageIndex);
        return 2;
    }

    /**
     * @return 0 without catalog, 8 at the first item, 6 after moving back
     */
    @Override
    public int prevPage() {
        List<TocItem> catalog = getCatalog();
        if (catalog == null || catalog.isEmpty()) {
            return 0;
        }

        int pageIndex = getCurrentPageIndex();
        if (pageIndex <= 0) {
            PageEvents.notifyNoPrevChapter();
            return 8;
        }
        pageIndex = pageIndex - 1;
        jumpToPage(pageIndex);
        return 6;
    }

    @Override
    public float getChapterProgress(int chapterIndex, int pageIndex) {
        ChapterInfo chapter = getChapter(chapterIndex);
        if (chapter == null) {
            return 0.0f;
        }
        float start = chapter.getStartProgress();
        float end = chapter.getEndProgress();
        int pc = chapter.getPageCount();
        if (SdkUtils.isFloatEqual(start, 0.0f) && SdkUtils.isFloatEqual(end, 0.0f)) {
            // Without progress data the chapter reports 0 here rather than an estimate from
            // chapter counts.
            return 0.0f;
        }
        if (pc > 0) {
            return start + (end - start) * pageIndex / pc;
        }
        return start;
    }
}
