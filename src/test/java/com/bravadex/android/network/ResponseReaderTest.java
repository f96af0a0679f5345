/*
 * Builds a GET call with a BaseChecker and a StringResponse parser, then builds a Response by hand
 * with code 500 and a body stream whose close() sets a flag. Reading it through ResponseReader
 * must throw CheckException, and the stream must still have been closed even though parsing never
 * succeeds.
 */
package com.bravadex.android.network;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bravadex.android.network.checker.BaseChecker;
import com.bravadex.android.network.checker.CheckException;
import com.bravadex.android.network.response.StringResponse;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ResponseReaderTest {

    @Test
    public void aFailedCheckClosesTheResponseStream() throws Exception {
        // A one-element array lets the anonymous stream set the flag that the test reads
        // afterwards.
        final boolean[] closed = {false};
        RequestCall<Object, String> call = new RequestBuilder<Object, String>()
                .setUrl("http://localhost/")
                .setRequestMethod("GET")
                .setChecker(new BaseChecker<Object, String>())
                .setParser(new StringResponse())
                .build();
        Response<Object, String> response = new Response<>(call);
        response.setCode(500);
        response.setContentStream(new ByteArrayInputStream("error".getBytes("UTF-8")) {
            @Override
            public void close() throws IOException {
                closed[0] = true;
            }
        });
        try {
            // read() runs the checker on the 500 code; reaching fail means it returned normally.
            new ResponseReader<>(response).read();
            fail("a 500 passed the check");
        } catch (CheckException expected) {
        }
        assertTrue(closed[0]);
    }
}
