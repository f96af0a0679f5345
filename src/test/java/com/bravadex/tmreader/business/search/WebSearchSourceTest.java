/*
 * Tests the web search history. Eleven distinct queries and one repeat are added through
 * addHistory. A second WebSearchSource, built afterwards, must then return the ten newest entries,
 * with the repeat moved to the front. A removal must also show up in a third instance.
 */
package com.bravadex.tmreader.business.search;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebSearchSourceTest {

    private static void add(WebSearchSource source, String text) {
        source.addHistory(new SearchSource.SearchResult(null, text, source.buildUrl(text)));
    }

    @Test
    public void historyKeepsTenNewestWithoutRepeatsAndSurvivesARestart() {
        WebSearchSource source = new WebSearchSource();
        for (int i = 1; i <= 11; i++) {
            add(source, "word" + i);
        }
        // word5 is already stored, so adding it again moves it to the front instead of adding a
        // duplicate. word1 was already dropped as the oldest, so the list runs word5, word11,
        // word10 … word6, word4, word3, word2.
        add(source, "word5");

        // a new source reads what the first one saved
        WebSearchSource restarted = new WebSearchSource();
        // An empty query returns the stored history itself, newest first.
        List<SearchSource.SearchResult> history =
                restarted.search(new SearchSource.SearchRequest(restarted, "", 10));
        assertEquals(10, history.size());
        assertEquals("word5", history.get(0).text.toString());
        assertEquals("word11", history.get(1).text.toString());
        assertEquals("word2", history.get(9).text.toString());

        // Removing index 0 drops word5. A third instance then sees word11 first, so removals are
        // saved as well.
        restarted.removeHistory(0);
        assertEquals("word11", new WebSearchSource().getHistory().get(0).text.toString());
    }
}
