/*
 * Tests DownloadManager against a JDK HttpServer on a random local port, so the test controls
 * every response. The first test downloads a 20000-byte pattern and checks bytes, progress and
 * listener states. It then checks the failure reason for a missing path, and that a late
 * subscriber to a running download is told it is downloading. The second test holds a response on
 * latches, removes the download mid-request and checks that no file is left. The await helper
 * reads the same DownloadState object each round.
 */
package com.bravadex.tmreader.common.downloads.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * 20000 bytes where byte i holds the low 8 bits of i, so index 300 holds 44. A truncated or
     * shifted download fails the array comparison.
     */
    private final byte[] content = new byte[20000];
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/book.epub", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The length is sent up front, so the client knows the total size.
                exchange.sendResponseHeaders(200, content.length);
                OutputStream out = exchange.getResponseBody();
                out.write(content);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Stops with no delay, so the port and server threads are gone before the next test.
        server.stop(0);
    }

    /**
     * Gets the state once, then sleeps up to 500 × 10 ms while it reads DOWNLOADING. It then idles
     * the main looper so that listener calls posted there run before the caller checks them.
     */
    private static DownloadState await(Uri uri) throws Exception {
        DownloadState state = DownloadManager.getInstance().getDownloadState(uri);
        for (int i = 0; i < 500 && state.getState() == DownloadState.State.DOWNLOADING; i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return state;
    }

    @Test
    public void fileIsDownloadedToItsDestinationAndFailuresAreReported() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "books");
        final List<DownloadState.State> seen = new ArrayList<>();
        // The destination is a directory plus a file name, so the file should land at
        // books/1001.epub in the cache dir.
        DownloadRequest request = new DownloadRequest(DownloadRequest.parseUrl(base + "/book.epub"))
                .setDestination(dir.getPath(), "1001.epub");
        Uri uri = DownloadManager.getInstance().enqueue(request);
        DownloadManager.getInstance().subscribe(uri, new DownloadListener() {
            @Override
            public void onDownloadStateChanged(DownloadState state) {
                seen.add(state.getState());
            }
        });

        DownloadState state = await(uri);
        assertEquals(DownloadState.State.DOWNLOADED, state.getState());
        // The percent is 100 only when all 20000 bytes have arrived.
        assertEquals(100, state.getPercent());
        assertArrayEquals(content, Files.readAllBytes(new File(dir, "1001.epub").toPath()));
        assertTrue(seen.contains(DownloadState.State.DOWNLOADED));

        // A refused request fails with the HTTP status as its reason.
        Uri missing = DownloadManager.getInstance().enqueue(new DownloadRequest(
                DownloadRequest.parseUrl(base + "/none.epub")).setDestination(dir.getPath(), "none.epub"));
        DownloadState failed = await(missing);
        assertEquals(DownloadState.State.DOWNLOAD_FAILED, failed.getState());
        // On failure getDownloadSeq carries the HTTP status. The JDK server answers 404 for a path
        // with no context.
        assertEquals(404, failed.getDownloadSeq());

        // A listener that subscribes once enqueue has started a download is told that it runs.
        final CountDownLatch answer = new CountDownLatch(1);
        // This handler blocks on answer for up to 5 s, keeping the download in DOWNLOADING while
        // the test subscribes.
        server.createContext("/held.epub", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                try {
                    answer.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                // A length of -1 sends the status with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        Uri held = DownloadManager.getInstance().enqueue(new DownloadRequest(
                DownloadRequest.parseUrl(base + "/held.epub")).setDestination(dir.getPath(), "held.epub"));
        // Clears the states from earlier downloads so that only this subscriber's calls are
        // counted.
        seen.clear();
        DownloadManager.getInstance().subscribe(held, new DownloadListener() {
            @Override
            public void onDownloadStateChanged(DownloadState state) {
                seen.add(state.getState());
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one DOWNLOADING call is expected: the new subscriber gets the current state once
        // and nothing more while the server holds its reply.
        assertEquals(Arrays.asList(DownloadState.State.DOWNLOADING), seen);
        // Releasing the latch lets the held handler answer 404 and return, instead of waiting out
        // its 5 s after the test.
        answer.countDown();
    }

    @Test
    public void removingARunningDownloadStopsItAndLeavesNoFile() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "books");
        // The three latches work together: asked means the request reached the server, answer lets
        // the handler reply, and sent means the handler is done, whether it wrote the body or
        // failed.
        final CountDownLatch asked = new CountDownLatch(1);
        final CountDownLatch answer = new CountDownLatch(1);
        final CountDownLatch sent = new CountDownLatch(1);
        server.createContext("/slow.epub", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                asked.countDown();
                try {
                    answer.await(5, TimeUnit.SECONDS);
                    exchange.sendResponseHeaders(200, content.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(content);
                    out.close();
                } catch (Exception ignored) {
                    // the app hung up
                } finally {
                    sent.countDown();
                }
            }
        });
        Uri uri = DownloadManager.getInstance().enqueue(new DownloadRequest(
                DownloadRequest.parseUrl(base + "/slow.epub")).setDestination(dir.getPath(), "slow.epub"));
        // Removal happens only once the request is in flight, so it hits a running download and
        // not a queued one.
        assertTrue(asked.await(5, TimeUnit.SECONDS));

        DownloadManager.getInstance().removeDownload(uri);
        answer.countDown();
        // Waits until the handler ends, so any body it managed to send has already gone out.
        assertTrue(sent.await(5, TimeUnit.SECONDS));
        File file = new File(dir, "slow.epub");
        // Gives the file up to 1 s to appear in case it is written late. It must still not exist.
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Thread.sleep(10);
        }
        assertFalse(file.exists());
    }
}
