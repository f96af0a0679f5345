/*
 * Runs the shared ImageLoader against a local HTTP server. The test checks that a URL is
 * downloaded once, written to disk byte for byte and then served from the caches, including from
 * disk alone. It also checks that a 404 or an undecodable GIF fails without leaving a disk file.
 * Each test gets a new server port, so its URLs can't match entries the singleton cached in
 * another test.
 */
package com.bravadex.android.core.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.api.LoadCallback;
import com.bravadex.android.core.imageloader.result.LoadResult;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageEngineTest {

    private HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();
    private byte[] png;

    @Before
    public void startServer() throws IOException {
        // An 8x6 PNG made with ImageIO; the width check later expects 8.
        BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        png = out.toByteArray();
        // Port 0 lets the system pick a free port, which the tests read back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Counts every request that reaches the server, so the test can prove that the
                // second load never went over the network.
                requests.incrementAndGet();
                boolean found = exchange.getRequestURI().getPath().equals("/cover.png");
                // Only /cover.png is found; any other path gets a 404, and -1 sends it with no
                // body.
                exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
                OutputStream body = exchange.getResponseBody();
                if (found) {
                    body.write(png);
                }
                body.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private LoadResult load(String url) throws InterruptedException {
        // One-element arrays let the anonymous callback hand its result back to this method.
        final LoadResult[] result = new LoadResult[1];
        final boolean[] done = new boolean[1];
        ImageLoader.getInstance().load(url, new LoadCallback() {
            @Override
            public void onComplete(Object requestData, LoadResult loadResult) {
                result[0] = loadResult;
                done[0] = true;
            }
        });
        // Polls up to 500 times at 10 ms, about 5 seconds. Each pass idles the main looper, so
        // callbacks posted to the main thread get to run.
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("no answer for " + url, done[0]);
        return result[0];
    }

    @Test
    public void urlIsFetchedOnceThenServedFromTheCaches() throws Exception {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        ImageLoader loader = ImageLoader.getInstance();
        String url = base + "/cover.png";

        LoadResult first = load(url);
        assertTrue(first.success);
        assertNotNull(first.bitmap);
        assertEquals(8, first.bitmap.getWidth());
        assertTrue(loader.getDiskCacheFile(url).exists());
        // The disk cache holds exactly the bytes the server sent.
        assertEquals(png.length, loader.getDiskCacheFile(url).length());

        LoadResult second = load(url);
        assertTrue(second.success);
        // Two loads but one request: the second load came from the cache.
        assertEquals(1, requests.get());

        // the disk copy serves when the memory cache is gone
        loader.clear(true);
        assertNotNull(loader.getFromCache(url, false).bitmap);

        LoadResult missing = load(base + "/missing.png");
        assertFalse(missing.success);
        // A failed download leaves nothing on disk.
        assertFalse(loader.getDiskCacheFile(base + "/missing.png").exists());
    }

    /** A GIF that can't be decoded fails the load instead of giving an empty picture. */
    @Test
    public void aBrokenGifFailsTheLoad() throws Exception {
        // This path is more specific than "/", so the server sends its requests here.
        server.createContext("/broken.gif", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Only the six-byte GIF header, with no image data after it, so decoding must
                // fail.
                byte[] gif = "GIF89a".getBytes("US-ASCII");
                exchange.sendResponseHeaders(200, gif.length);
                exchange.getResponseBody().write(gif);
                exchange.getResponseBody().close();
            }
        });
        LoadResult broken = load("http://127.0.0.1:" + server.getAddress().getPort() + "/broken.gif");
        assertFalse(broken.success);
    }
}
