package com.bravadex.tmreader.reader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import appserver.AppServer;
import com.bravadex.tmreader.common.api.ApiHelper;
import com.melnetro.android.bookinfo.PayBookInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The walden host of config/apiDomains.json is the replacement server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class BookInfoLoaderTest {

    @Before
    public void startServer() throws Exception {
        ApiHelper.httpsDisabled = true;
        AppServer.start();
    }

    @After
    public void stopServer() {
        AppServer.stop();
    }

    @Test
    public void bookInfoFromTheServerIsKeptForOfflineOpens() {
        PayBookInfo info = BookInfoLoader.getBookInfoWithCache("u7003", "1002");
        assertEquals("Salt and Cedar", info.getBookName());
        // the reader picks the epub source for top class 503
        assertEquals(503, info.getBookTopClass());
        // a priced book not bought stays locked
        assertFalse(info.isPaid());
        assertFalse(info.isFree());

        AppServer.stop();
        PayBookInfo cached = BookInfoLoader.getBookInfoWithCache("u7003", "1002");
        assertEquals("Salt and Cedar", cached.getBookName());
        assertEquals(503, cached.getBookTopClass());
    }
}
