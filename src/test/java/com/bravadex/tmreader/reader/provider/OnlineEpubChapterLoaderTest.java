/*
 * Checks how OnlineEpubChapterLoader.attachChapter records chapter 3 in a ChapterStateCache,
 * depending on the chapter's flag and whether book 7002 is paid. No server is involved.
 */
package com.bravadex.tmreader.reader.provider;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravadex.android.readsdk.api.ChapterInfo;
import com.bravadex.tmreader.reader.model.ChapterStateCache;
import com.melnetro.android.bookinfo.PayBookInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnlineEpubChapterLoaderTest {

    /**
     * Builds book 7002 with the given paid value and attaches chapter index 3 with the given flag.
     * It returns the cache so the caller can read the state that was recorded.
     */
    private static ChapterStateCache attachChapter(int paid, int flag) {
        PayBookInfo book = new PayBookInfo();
        book.setBookId("7002");
        book.setPaid(paid);
        ChapterStateCache cache = new ChapterStateCache(book);
        OnlineEpubChapterLoader loader = new OnlineEpubChapterLoader(null, null, cache,
                new EpubDataProvider(RuntimeEnvironment.getApplication(), book), null);
        ChapterInfo chapter = new ChapterInfo();
        chapter.setChapterIndex(3);
        chapter.setFlag(flag);
        loader.attachChapter(chapter);
        return cache;
    }

    @Test
    public void paidChapterStaysLockedUntilTheBookIsBought() {
        // flag 6: a chapter file to download (4) that must be paid for (2)
        assertTrue(attachChapter(0, 6).isChapterLocked(3));

        // Once the book is bought, the same flag 6 chapter is no longer locked and is marked as
        // downloading.
        ChapterStateCache bought = attachChapter(1, 6);
        assertFalse(bought.isChapterLocked(3));
        assertTrue(bought.isChapterDownloading(3));

        // a free chapter inside the book reads at once
        assertTrue(attachChapter(0, 0).isChapterCached(3));
    }
}
