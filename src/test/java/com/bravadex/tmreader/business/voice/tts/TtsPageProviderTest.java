/*
 * Tests TtsPageProvider against a hand-built VoiceController. The controller supplies three
 * sentences with their rectangles, a page type and a page index. The provider is then walked
 * through loading the page, finding the sentence at a vertical tap position, and stepping sentence
 * by sentence. It must also notice that the controller has moved to another page. Finally a type 2
 * page must turn into a single notice text that ends reading.
 */
package com.bravadex.tmreader.business.voice.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;

import com.bravadex.android.readsdk.api.ChapterInfo;
import com.bravadex.android.readsdk.api.SentenceInfo;
import com.bravadex.tmreader.business.voice.core.PageInfo;
import com.bravadex.tmreader.business.voice.core.VoiceController;
import com.bravadex.tmreader.reader.model.ChapterStateCache;
import com.bravadex.tmreader.reader.model.PageTurnResult;
import com.melnetro.android.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TtsPageProviderTest {

    /** The page the reader shows: its sentences, its type and its index in the chapter. */
    private static class Page implements VoiceController {
        /**
         * Returned by getPageList. The test fills it before calling setBook.
         */
        List<SentenceInfo> sentences;
        /**
         * Returned by getPageType. The test switches it from 1 to 2 to get the buy notice.
         */
        int type = 1;
        /**
         * The page index reported through getCurrentPageInfo. Changing it after loading is how the
         * test makes the provider see a new page.
         */
        int pageIndex = 4;

        @Override public ChapterStateCache getReadModel() { return null; }
        @Override public List<SentenceInfo> getPageList() { return sentences; }
        @Override public int[] getReadViewLocationOnScreen() { return new int[]{0, 0}; }
        /**
         * Builds a new PageInfo on each call, from chapter 3 of 12 pages and the current
         * pageIndex. A later change to pageIndex therefore shows on the next call.
         */
        @Override public PageInfo getCurrentPageInfo() {
            ChapterInfo chapter = new ChapterInfo();
            chapter.setChapterIndex(3);
            chapter.setPageCount(12);
            return new PageInfo(chapter, pageIndex);
        }
        @Override public int getPageType() { return type; }
        @Override public boolean hasPreviousPage() { return false; }
        @Override public boolean hasNextPage() { return false; }
        @Override public void unregisterListener() { }
        @Override public void setPageTurnListener(PageTurnListener listener) { }
        @Override public void setTouchExcludeRects(List<Rect> views) { }
        @Override public PageTurnResult turnPage(int direction, int turnTo) { return PageTurnResult.NONE; }
        @Override public void setTurnMode(boolean open) { }
        @Override public int getPageHeight() { return 1000; }
        @Override public void controlPlayback(int action) { }
        @Override public void setActive(boolean active) { }
        @Override public int getCurrentIndex() { return 0; }
    }

    @Test
    public void cursorReadsThePageSentenceBySentence() {
        Context context = RuntimeEnvironment.getApplication();
        Page page = new Page();
        // The sentences' vertical ranges: First covers 0–40, Second covers 40–120 over two lines,
        // Third covers 110–160. So Second and Third overlap between 110 and 120.
        page.sentences = Arrays.asList(
                new SentenceInfo("First.", Arrays.asList(new Rect(0, 0, 100, 40))),
                new SentenceInfo("Second.", Arrays.asList(new Rect(0, 40, 100, 80), new Rect(0, 80, 100, 120))),
                new SentenceInfo("Third.", Arrays.asList(new Rect(0, 110, 100, 160))));
        TtsPageProvider provider = new TtsPageProvider();
        provider.setBook(page);

        // loadDrawType gives 1 while the page reports type 1, and 2 once it reports type 2, as
        // further below.
        assertEquals(1, provider.loadDrawType(context));
        provider.loadPageContent();
        assertEquals("First.", provider.getCurrentText());
        // a tap finds its sentence; where two overlap, the later one
        assertEquals(1, provider.findSentenceIndex(60));
        assertEquals(2, provider.findSentenceIndex(115));

        assertTrue(provider.hasNextSentence());
        // Two moves go from index 0 to 2, the last sentence. There hasNextSentence turns false and
        // the page counts as finished.
        provider.moveToNextSentence();
        assertTrue(provider.hasNextSentence());
        provider.moveToNextSentence();
        assertEquals("Third.", provider.getCurrentText());
        assertFalse(provider.hasNextSentence());
        assertTrue(provider.isPageFinished());

        // isPageLoaded stays false while the controller still reports index 4, the page just
        // loaded. It turns true once the controller reports 5.
        assertFalse(provider.isPageLoaded());
        page.pageIndex = 5;
        assertTrue(provider.isPageLoaded());

        // a chapter to be bought is read as one notice, after which reading stops
        page.type = 2;
        // The state is reset before loading again, so the provider reads the new page type.
        provider.resetState();
        assertEquals(2, provider.loadDrawType(context));
        assertEquals(context.getString(R.string.voice_content_loading_need_buy), provider.getCurrentText());
        // On a type 2 page, canContinue is false and getCompleteReason gives 2.
        assertFalse(provider.canContinue());
        assertEquals(2, provider.getCompleteReason());
    }
}
