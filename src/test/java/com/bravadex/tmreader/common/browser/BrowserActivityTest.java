package com.bravadex.tmreader.common.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.browser.js.BaseJavascriptObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The in-app browser loads its page and hands the page the window.melnetro bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    @Test
    public void thePageGetsTheBridgeWhichAnswersAndAddsToTheShelf() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1:8765/h5/bookStore";
        BrowserActivity.startWithUrlAndTitle(app, url, "Store");
        Intent intent = shadowOf(app).getNextStartedActivity();
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView webView = activity.getBrowserView().getWebView();
        // A page on the app's own hosts also gets the common params.
        String loaded = shadowOf(webView).getLastLoadedUrl();
        assertTrue(loaded.startsWith(url + "?"));
        assertTrue(loaded.contains("softId=2036"));

        BaseJavascriptObject bridge = (BaseJavascriptObject) shadowOf(webView).getJavascriptInterface("melnetro");
        JSONObject user = new JSONObject(bridge.getUserInfo("{}"));
        assertFalse(user.getBoolean("isLogin"));
        assertEquals(AccountHelper.getUserId(), user.getString("user_id"));

        JSONObject scheme = new JSONObject(bridge.getSchemePrefix("{\"type\":\"image\"}"));
        assertEquals("content://com.bravadex.tmreader.provider/images/", scheme.getString("schemePrefix"));
        assertEquals("fail", new JSONObject(bridge.getSchemePrefix("{\"type\":\"video\"}")).getString("_result"));

        JSONObject added = new JSONObject(bridge.addBookMark(
                "{\"params\":[{\"bookId\":\"1001\",\"bookName\":\"The%20Lantern%20Keeper\"}]}"));
        assertEquals("1001", added.getJSONArray("bookIds").getString(0));
        // The shelf is written on a worker thread.
        for (int i = 0; i < 500 && !bridge.getMarkBookIds("{}").contains("\"1001\""); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(bridge.getMarkBookIds("{}").contains("\"1001\""));
    }
}
