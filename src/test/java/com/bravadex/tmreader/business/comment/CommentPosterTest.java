package com.bravadex.tmreader.business.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import appserver.AppServer;
import com.bravadex.tmreader.common.api.ApiHelper;
import com.bravadex.tmreader.common.network.model.ApiResult;
import com.melnetro.android.main.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The comment host of config/apiDomains.json is this machine; a small HTTP server answers there
 * with the codes under test.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentPosterTest {
    private HttpServer server;
    /**
     * The test thread writes answer and the server's handler thread reads it; lastQuery flows the
     * other way, hence volatile.
     */
    private volatile String answer;
    private volatile String lastQuery;

    @Before
    public void startServer() throws IOException {
        // this test answers in place of the replacement server
        ApiHelper.httpsDisabled = true;
        // AppServer is stopped before this server binds its address.
        AppServer.stop();
        // A backlog of 0 lets the JDK choose its default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/novel/i.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                lastQuery = exchange.getRequestURI().getQuery();
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                // The content length is the byte count of the UTF-8 body, not its character count.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * A five-score review of book 1001, posted unchanged in every case.
     */
    private static CommentInfo review() {
        CommentInfo info = new CommentInfo();
        info.setBookId("1001");
        info.setText("A fine book");
        info.setScore(5);
        return info;
    }

    private static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    @Test
    public void serverCodesBecomeLocalMessages() {
        answer = "{\"status\":\"200\",\"message\":\"\",\"data\":{\"mid\":\"9\",\"level\":1}}";
        ApiResult<CommentInfo> posted = CommentPoster.postComment(review());
        // The post reaches /novel/i.php with the query do=tb_pubsp.
        assertEquals("do=tb_pubsp", lastQuery);
        assertTrue(posted.isLoaded());
        // The data's mid "9" becomes the result id, and the empty server message is replaced by
        // the local comment_success string.
        assertEquals("9", posted.getResult().getResultId());
        assertEquals(text(R.string.comment_success), posted.getMessage());

        // Status 20900003 maps to comment_over_limit; the server's "limit" text is not shown.
        answer = "{\"status\":\"20900003\",\"message\":\"limit\",\"data\":\"\"}";
        ApiResult<CommentInfo> refused = CommentPoster.postComment(review());
        assertFalse(refused.isLoaded());
        assertEquals(text(R.string.comment_over_limit), refused.getMessage());

        // the server's own message stays for 999
        answer = "{\"status\":\"999\",\"message\":\"Try again tomorrow\",\"data\":\"\"}";
        assertEquals("Try again tomorrow", CommentPoster.postComment(review()).getMessage());
    }
}
