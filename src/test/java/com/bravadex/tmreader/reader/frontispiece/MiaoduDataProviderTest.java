/*
 * Loads the catalog and first chapter of chapter book 2001 from the local AppServer. It then stops
 * the server and checks that a new provider for the same book reads both back from disk.
 */
package com.bravadex.tmreader.reader.frontispiece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import appserver.AppServer;
import com.bravadex.tmreader.common.api.ApiHelper;
import com.bravadex.tmreader.reader.frontispiece.content.GoldenPhraseData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The walden host of config/apiDomains.json is the replacement server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class MiaoduDataProviderTest {

    @Before
    public void startServer() throws Exception {
        ApiHelper.httpsDisabled = true;
        AppServer.start();
    }

    @After
    public void stopServer() {
        // Calling AppServer.stop again when the test has already stopped it does nothing, so this
        // teardown is harmless.
        AppServer.stop();
    }

    @Test
    public void chapterBookCatalogAndChaptersAreFetchedAndKeptOnDisk() {
        MiaoduDataProvider provider = new MiaoduDataProvider("2001");
        assertFalse(provider.loadCatalog().isEmpty());
        assertEquals("Spring", provider.getCatalogItem(0).getTitle());
        // Chapter 0 is not on disk until loadChapter below fetches it.
        assertFalse(provider.isChapterCached(0));

        GoldenPhraseData chapter = provider.loadChapter(0);
        assertTrue(chapter.getContent().startsWith("The hill road is mud until April."));

        // a new reader of the same book finds catalog and chapter on disk
        AppServer.stop();
        // The server is down at this point, so a catalog or chapter this provider finds must come
        // from disk.
        MiaoduDataProvider offline = new MiaoduDataProvider("2001");
        assertEquals("Spring", offline.loadCatalog().get(0).getTitle());
        assertTrue(offline.isChapterCached(0));
        assertEquals(chapter.getContent(), offline.loadChapter(0).getContent());
    }
}
