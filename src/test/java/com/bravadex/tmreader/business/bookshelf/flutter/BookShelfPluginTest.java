package com.bravadex.tmreader.business.bookshelf.flutter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bravadex.tmreader.business.bookshelf.data.BookMarkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

@RunWith(RobolectricTestRunner.class)
public class BookShelfPluginTest {
    private Object answer;

    private final MethodChannel.Result result = new MethodChannel.Result() {
        @Override
        public void success(Object value) {
            answer = value;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            answer = errorCode;
        }

        @Override
        public void notImplemented() {
            answer = "notImplemented";
        }
    };

    @Test
    @SuppressWarnings("unchecked")
    public void flutterShelfGetsTheShelfBooks() {
        BookMarkManager.getInstance().syncLocalBookMarks();
        BookShelfPlugin plugin = new BookShelfPlugin(Robolectric.buildActivity(Activity.class).setup().get());

        plugin.onMethodCall(new MethodCall("getBookMarkList", null), result);
        Map<String, String> hillRoad = null;
        for (Map<String, String> book : (List<Map<String, String>>) ((Map<String, Object>) answer).get("bookMarkList")) {
            if ("2001".equals(book.get("bookId"))) {
                hillRoad = book;
            }
        }
        assertEquals("Notes from the Hill Road", hillRoad.get("bookName"));
        assertEquals("801", hillRoad.get("topClass"));

        plugin.onMethodCall(new MethodCall("noSuchMethod", new HashMap<String, Object>()), result);
        assertEquals("notImplemented", answer);
    }
}
