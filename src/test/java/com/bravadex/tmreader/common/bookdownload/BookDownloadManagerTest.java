/*
 * Runs three book downloads side by side against the local server and waits until each reaches its
 * expected end state. Before each test, setup switches HTTPS off, starts the server, registers
 * free space and creates a guest, in that order. After each test, release() is called on the
 * manager. A listener keeps the latest state for each book id in a concurrent map, because
 * callbacks may come from other threads. The await helper keeps draining the main looper until the
 * condition holds.
 */
package com.bravadex.tmreader.common.bookdownload;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import appserver.AppServer;
import com.bravadex.tmreader.common.account.TestAccounts;
import com.bravadex.tmreader.common.api.ApiHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The book host of config/apiDomains.json is the replacement server on this machine: it holds
 * the free EPUB 1001, the paid EPUB 1002, which a guest has not bought, and the free chapter book 2001.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDownloadManagerTest {

    @Before
    public void signInAsGuest() throws Exception {
        ApiHelper.httpsDisabled = true;
        AppServer.start();
        // A device with 1 GB free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        TestAccounts.newGuest();
    }

    @After
    public void release() {
        BookDownloadManager.release();
    }

    /**
     * Polls up to 1000 times with a 10 ms sleep, about 10 s of wall time, and idles the main
     * looper each round so callbacks posted there run. The final assertTrue fails the test if the
     * condition still does not hold.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    @Test
    public void freeBooksDownloadWholeWhileAPaidOneFailsToPrepare() throws Exception {
        final Map<String, BookDownloadStateInfo> states = new ConcurrentHashMap<>();
        BookDownloadManager manager = BookDownloadManager.getInstance();
        manager.addListener(new BookDownloadStateListener() {
            @Override
            public void onStateChanged(String bookId, BookDownloadStateInfo downloadDetail) {
                // Only the latest state per book is kept, so the wait checks end states and not
                // the sequence of states.
                states.put(bookId, downloadDetail);
            }
        });
        manager.start("1001", 2);
        manager.start("1002", 2);
        manager.start("2001", 2);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // For 1002 the state must be PREPARE_FAILURE_STATE, not just present, because any
                // earlier state for that book would also put its key in the map.
                return states.containsKey("1001") && states.get("1001").isDownloadFinished()
                        && states.containsKey("2001") && states.get("2001").isDownloadFinished()
                        && states.containsKey("1002")
                        && states.get("1002").getLocalState() == BookDownloadStateInfo.PREPARE_FAILURE_STATE;
            }
        });
    }
}
