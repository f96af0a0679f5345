/*
 * Static helpers shared by the chapter status pages: a check for whether the pay prompt applies,
 * an access test, a chapter-title lookup that falls back to the book name, and a color transform
 * that halves alpha.
 */
package com.bravadex.tmreader.reader.miaodu.view;

import android.text.TextUtils;

import com.bravadex.android.readsdk.api.ChapterInfo;
import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.content.MarkInfo;
import com.bravadex.tmreader.reader.book.ChapterNameProvider;
import com.bravadex.tmreader.reader.model.ChapterStateCache;
import com.melnetro.android.bookinfo.PayBookInfo;

import java.util.List;

public class ReaderPageHelper {

    /**
     * 判断是否展示付费提示页
     */
    static boolean shouldShowPayPrompt(ReaderSdk readerView, ChapterStateCache readerModel, MarkInfo markInfo,
                                       ChapterNameProvider nameProvider) {
        // The checks run in order and the first match decides; chapter index -1 never shows the
        // prompt.
        if (markInfo.getChapterIndex() == -1) {
            return false;
        }
        if (readerModel.isPageLoaded(markInfo.getChapterIndex(), markInfo.getPageIndex())) {
            return false;
        }
        if (readerModel.isStatusPending()) {
            return false;
        }
        if (hasFullAccess(readerModel, markInfo)) {
            return false;
        }

        // A chapter that passes every check above still shows no prompt on its last composed page
        // when the provider returns a non-empty name for it.
        return !isLastPageWithNote(readerView, markInfo, nameProvider);
    }

    /**
     * 判断当前是否已经获得了阅读权限
     */
    static boolean hasFullAccess(ChapterStateCache readerModel, MarkInfo markInfo) {
        // Either whole-book access or a loaded chapter at this position counts as access.
        return readerModel.hasBookAccess() || markInfo.isChapterLoaded();
    }

    /**
     * 判断当前页面是否为已排版章节的最后一页，且该章节从 provider 取到的内容不为空
     */
    private static boolean isLastPageWithNote(ReaderSdk readerView, MarkInfo markInfo, ChapterNameProvider nameProvider) {
        if (!markInfo.isComposed()) {
            return false;
        } else if (nameProvider == null) {
            return false;
        }

        int chapterIndex = markInfo.getChapterIndex();
        // Compares against the chapter's last page index; in a 10-page chapter only page 9 passes.
        if (markInfo.getPageIndex() != readerView.getReaderController().getChapter(chapterIndex).getPageCount() - 1) {
            return false;
        }


        return !TextUtils.isEmpty(nameProvider.getChapterName(chapterIndex));
    }

    /**
     * 获取书的章节标题，取不到时返回书名
     */
    public static String getChapterTitle(ReaderSdk readerView, int chapterIndex, PayBookInfo bookInfo) {
        if (readerView != null) {
            List<ChapterInfo> chapters = readerView.getChapters();
            // The index is bounds-checked, so -1 or an index past the list falls through to the
            // book name.
            if (chapters != null && chapterIndex >= 0 && chapterIndex < chapters.size()) {
                ChapterInfo chapterInfo = chapters.get(chapterIndex);
                if (chapterInfo != null) {
                    return chapterInfo.getTitle();
                }
            }
        }
        // Returns an empty string when there is neither a chapter entry nor book info.
        return bookInfo != null ? bookInfo.getBookName() : "";
    }

    /**
     * 转换 alpha 值：保留 RGB，alpha 减半
     *
     * @param color
     * @return
     */
    static int adjustAlpha(int color) {
        // The masks keep RGB and isolate the alpha byte, and the unsigned shift moves it down 25
        // bits, one more than its position, which halves it. Shifting left 24 puts it back, so
        // 0xFF123456 becomes 0x7F123456.
        return color & 0x00ffffff | (~0x00ffffff & color) >>> 25 << 24;
    }
}
