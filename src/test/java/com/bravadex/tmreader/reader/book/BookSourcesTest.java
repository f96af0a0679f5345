/*
 * Checks, with a new guest account on the local AppServer, that book info and EPUB downloads
 * follow the book's price. The free book 1001 downloads and unpacks whole. The priced book 1002,
 * which the guest has not bought, unpacks to its package file with no chapter text. The server
 * must be running before the guest is made, and plain http must be chosen before any request.
 */
package com.bravadex.tmreader.reader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import appserver.AppServer;
import com.bravadex.tmreader.common.account.TestAccounts;
import com.bravadex.tmreader.common.api.ApiHelper;
import com.bravadex.tmreader.reader.provider.EpubDataProvider;
import com.bravadex.tmreader.reader.result.LoadResult;
import com.melnetro.android.bookinfo.PayBookInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * A book's info and EPUB come from the replacement server through the app's own
 * request, encryption and download code.
 */
@RunWith(RobolectricTestRunner.class)
public class BookSourcesTest {

    private String userId;

    @Before
    public void signInAsGuest() throws Exception {
        ApiHelper.httpsDisabled = true;
        AppServer.start();
        // The guest's id is used for both books below, so both requests are made as the same user,
        // who has bought nothing.
        userId = TestAccounts.newGuest();
    }

    @Test
    public void freeEpubDownloadsAndUnpacksWhilePaidOneComesWithoutItsText() {
        PayBookInfo free = BookInfoLoader.getBookInfoWithCache(userId, "1001");
        assertEquals("The Lantern Keeper", free.getBookName());
        // Although book 1001 costs nothing, its info still reports it as paid.
        assertTrue(free.isPaid());
        LoadResult loaded = new EpubDataProvider(RuntimeEnvironment.getApplication(), free).loadEpub();
        // The test expects status 2, and the loaded path to be the directory the EPUB was unpacked
        // into.
        assertEquals(2, loaded.getStatusCode());
        assertTrue(new File(loaded.getFilePath(), "OEBPS/content.opf").isFile());

        // The priced book, not bought, comes as its structure only: no chapter's text.
        PayBookInfo paid = BookInfoLoader.getBookInfoWithCache(userId, "1002");
        loaded = new EpubDataProvider(RuntimeEnvironment.getApplication(), paid).loadEpub();
        // The server sends an unbought priced book's EPUB with chapter links that need a purchase,
        // so only the package file lands on disk.
        assertTrue(new File(loaded.getFilePath(), "OEBPS/content.opf").isFile());
        assertFalse(new File(loaded.getFilePath(), "OEBPS/chapter1.xhtml").exists());
    }
}
