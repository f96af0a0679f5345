/*
 * Drives the in-app browser and the image browser under Robolectric. Each activity is started
 * through the app's own static starter, and its intent is taken from the recorded starts and built
 * by hand. The first test checks the URL the WebView was asked to load and calls the JavaScript
 * bridge object directly, as the page would. The second has the bridge open the image browser on
 * two generated PNG files and checks that each page decodes its own file. The third sends taps and
 * checks that a tap closes the browser only when the image is not zoomed.
 */
package com.bravadex.tmreader.common.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.account.TestAccounts;
import com.bravadex.tmreader.common.browser.js.BaseJavascriptObject;
import com.bravadex.tmreader.reader.business.MelneTroImageBrowserActivity;
import com.bravadex.tmreader.ui.image.browser.LaunchParams;
import com.bravadex.tmreader.ui.image.browser.ui.ImageBrowseView;
import com.melnetro.android.main.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * The in-app browser loads its page and hands the page the window.melnetro bridge, whose calls
 * answer, add to the shelf and open the image browser.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    /**
     * Goes through startWithUrlAndTitle so the test gets the same intent the app builds.
     * Robolectric only records the start, so the intent is read back from the shadow application
     * and the activity is built and set up from it.
     */
    private static BrowserActivity open(String url) {
        Application app = RuntimeEnvironment.getApplication();
        BrowserActivity.startWithUrlAndTitle(app, url, "Store");
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    @Test
    public void thePageGetsTheBridgeWhichAnswersAndAddsToTheShelf() throws Exception {
        String url = "http://127.0.0.1:8765/h5/bookStore";
        BrowserActivity activity = open(url);
        WebView webView = activity.getBrowserView().getWebView();
        // A page on the app's own hosts also gets the common params.
        String loaded = shadowOf(webView).getLastLoadedUrl();
        // The "?" right after the given URL shows the params are added as a new query, since the
        // URL has none of its own.
        assertTrue(loaded.startsWith(url + "?"));
        assertTrue(loaded.contains("softId=2036"));

        // The bridge is looked up under the name the page uses, melnetro, and is called from Java
        // here, without any JavaScript.
        BaseJavascriptObject bridge = (BaseJavascriptObject) shadowOf(webView).getJavascriptInterface("melnetro");
        // Each bridge method takes a JSON string and answers with one. The user must not be logged
        // in, and its user_id must match AccountHelper's current id.
        JSONObject user = new JSONObject(bridge.getUserInfo("{}"));
        assertFalse(user.getBoolean("isLogin"));
        assertEquals(AccountHelper.getUserId(), user.getString("user_id"));

        JSONObject scheme = new JSONObject(bridge.getSchemePrefix("{\"type\":\"image\"}"));
        assertEquals("content://com.bravadex.tmreader.provider/images/", scheme.getString("schemePrefix"));
        // An unsupported type gets _result "fail" and no prefix.
        assertEquals("fail", new JSONObject(bridge.getSchemePrefix("{\"type\":\"video\"}")).getString("_result"));

        // The book name is percent-encoded, as a page would send it. The answer echoes the added
        // ids in bookIds.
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

    /**
     * Depth-first walk over the view tree that gathers every ImageBrowseView. This finds the pages
     * the view pager has actually created without going through its adapter.
     */
    private static void collect(View view, List<ImageBrowseView> pages) {
        if (view instanceof ImageBrowseView) {
            pages.add((ImageBrowseView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), pages);
            }
        }
    }

    @Test
    public void theImageBrowserShowsTheImagesThePageHandsIt() throws Exception {
        BrowserActivity activity = open("http://127.0.0.1:8765/h5/bookStore");
        BaseJavascriptObject bridge = (BaseJavascriptObject) shadowOf(activity.getBrowserView().getWebView())
                .getJavascriptInterface("melnetro");
        StringBuilder imgs = new StringBuilder();
        for (int i = 0; i < 2; i++) {
            // Widths 40 and 41 make the two images tell apart once decoded, which the final width
            // checks rely on.
            File file = new File(activity.getCacheDir(), "page" + i + ".png");
            ImageIO.write(new BufferedImage(40 + i, 30, BufferedImage.TYPE_INT_RGB), "png", file);
            imgs.append(i == 0 ? "" : ",").append("{\"srcInfo\":{\"src\":\"file://").append(file).append("\"}}");
        }
        // a tap counts once the double-tap timeout has passed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // index 0 asks the browser to open on the first image.
        String answer = bridge.browseImages("{\"type\":\"1\",\"index\":0,\"imgs\":[" + imgs + "]}");
        assertEquals("success", new JSONObject(answer).getString("_result"));
        shadowOf(Looper.getMainLooper()).idle();
        // browseImages only leads to a recorded start, so the image browser is built from that
        // intent like any other activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        MelneTroImageBrowserActivity browser = Robolectric.buildActivity(MelneTroImageBrowserActivity.class, intent)
                .setup().get();

        final List<ImageBrowseView> pages = new ArrayList<>();
        collect(browser.findViewById(R.id.image_browser_viewpager), pages);
        assertEquals(2, pages.size());
        // Waits until both pages hold a bitmap before checking their widths, since the images may
        // not be decoded yet.
        TestAccounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pages.get(0).getImageViewBitmap() != null && pages.get(1).getImageViewBitmap() != null;
            }
        });
        assertEquals(40, pages.get(0).getImageViewBitmap().getWidth());
        assertEquals(41, pages.get(1).getImageViewBitmap().getWidth());
    }

    /**
     * Sends a down and an up 10 ms apart at (20, 15), inside the 40×30 test image. It then
     * advances the main looper clock by 100 ms, so two back-to-back calls are 100 ms apart.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 15, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 20, 15, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void aTapOnAZoomedImageKeepsTheBrowserOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "zoom.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        LaunchParams params = new LaunchParams();
        // A LaunchParams holding one file URL is started directly, skipping the page and bridge
        // path of the previous test.
        params.addUrls(Collections.singletonList("file://" + file));
        MelneTroImageBrowserActivity.start(app, params);
        MelneTroImageBrowserActivity browser = Robolectric.buildActivity(MelneTroImageBrowserActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        final List<ImageBrowseView> pages = new ArrayList<>();
        collect(browser.findViewById(R.id.image_browser_viewpager), pages);
        TestAccounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the image is set so that the taps land on a shown image.
                // pages.get(0) assumes the pager created at least one page.
                return pages.get(0).isImageSet();
            }
        });
        View image = pages.get(0);

        // a double tap zooms in, and a tap on the zoomed image leaves the browser open
        tap(image);
        tap(image);
        // A full second of looper time after the double tap keeps the next tap from joining it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(image);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(browser.isFinishing());

        // zoomed back out, a tap closes it
        tap(image);
        tap(image);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(image);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(browser.isFinishing());
    }
}
