package com.bravadex.tmreader.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import appserver.AppServer;
import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.api.SentenceInfo;
import com.bravadex.android.readsdk.content.MarkInfo;
import com.bravadex.android.readsdk.content.Reader;
import com.bravadex.android.readsdk.feature.ReaderFeature;
import com.bravadex.android.readsdk.feature.page.PageFeature;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.tmreader.business.main.MainActivity;
import com.bravadex.tmreader.common.account.TestAccounts;
import com.bravadex.tmreader.common.api.ApiHelper;
import com.bravadex.tmreader.common.buy.api.BuyAssistActivity;
import com.bravadex.tmreader.flutter.container.FlutterEngineHolder;
import com.bravadex.tmreader.reader.menu.R;
import com.bravadex.tmreader.reader.page.pay.PayPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import io.flutter.plugin.common.MethodCall;

/**
 * Reading a book from the home: the home's Flutter page opens the reader through the route
 * channel, and the reader shows the replacement server's book in its page bitmaps (the GL view
 * itself draws nothing here).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadFromHomeTest {

    @Before
    public void startAtHome() throws Exception {
        // The clock starts again with each test; the last click's time, a static, would not.
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
        ApiHelper.httpsDisabled = true;
        AppServer.start();
        TestAccounts.newGuest();
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    private ReaderActivity openFromHome(String bookId) throws Exception {
        return startReader(bookId).get();
    }

    /**
     * Plays a route of the home page, as its Flutter page does, and returns the intent of the
     * screen it opens (the home starts other screens too: permissions, sign-in).
     */
    public static Intent playRoute(String route, final Class<?> screen) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        FlutterEngineHolder.getInstance().getNativeView().dispatch("com.bravadex.tmreader/route",
                new MethodCall("openScheme", "tmallreader://openapp?params=" + Uri.encode(route)), null);
        final Intent[] opened = new Intent[1];
        TestAccounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent next = shadowOf(app).getNextStartedActivity(); next != null;
                     next = shadowOf(app).getNextStartedActivity()) {
                    if (screen.getName().equals(next.getComponent().getClassName())) {
                        opened[0] = next;
                    }
                }
                return opened[0] != null;
            }
        });
        return opened[0];
    }

    /** Plays the home page's "read" route and starts the reader it opens. */
    static ActivityController<ReaderActivity> startReader(String bookId) throws Exception {
        Intent reader = playRoute("{\"page\":\"read\",\"params\":{\"bookId\":\"" + bookId + "\"}}", ReaderActivity.class);
        final ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, reader).setup();
        // The engine starts once the book's info is in.
        TestAccounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return controller.get().readSdkReader != null;
            }
        });
        return controller;
    }

    private static String pageText(ReaderSdk sdk) {
        StringBuilder text = new StringBuilder();
        for (SentenceInfo sentence : sdk.getPageElements()) {
            text.append(sentence.getContent());
        }
        return text.toString();
    }

    /**
     * Turns pages one way, as the turn handlers do once their animation ends (take the mark of
     * the next or previous page, then commit it), until a page shows the text.
     */
    private static void turnTo(final ReaderSdk sdk, final boolean forward, final String text) throws Exception {
        final Reader reader = sdk.getReaderController();
        for (int i = 0; i < 8 && !pageText(sdk).contains(text); i++) {
            final MarkInfo[] mark = new MarkInfo[1];
            TestAccounts.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    mark[0] = forward ? reader.getFirstMark() : reader.getLastMark();
                    return mark[0].isOffsetResolved();
                }
            });
            final String shown = pageText(sdk);
            reader.setPageDirty(mark[0], true);
            TestAccounts.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !pageText(sdk).equals(shown);
                }
            });
        }
        awaitText(sdk, text);
    }

    private static void awaitText(final ReaderSdk sdk, final String text) throws Exception {
        TestAccounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pageText(sdk).contains(text);
            }
        });
    }

    @Test
    public void freeBooksShowTheirTextAndTurnPages() throws Exception {
        ReaderActivity book = openFromHome("1001");
        ReaderSdk epub = book.readSdkReader;
        awaitText(epub, "Mara found the key");
        turnTo(epub, true, "Gull Point");
        turnTo(epub, false, "Mara found the key");
        // The first tap closes the first-run guide, the second opens the menu; a tap on its title
        // bar's back arrow, where it shows, closes the reader.
        View window = book.getWindow().getDecorView();
        ReaderMenuSettingsTest.tap(window, window.getWidth() / 2f, window.getHeight() / 2f);
        ReaderMenuSettingsTest.tap(window, window.getWidth() / 2f, window.getHeight() / 2f);
        ReaderVoiceTest.tapOn(window, book.getReaderMenu().findViewById(R.id.left_back_image_view));
        assertTrue(book.isFinishing());

        // The chapter book opens on its title page; each chapter ends with its phrase page.
        ReaderSdk chapters = openFromHome("2001").readSdkReader;
        turnTo(chapters, true, "The hill road is mud");
        turnTo(chapters, true, "By July the grass");
        turnTo(chapters, false, "The hill road is mud");
    }

    @Test
    public void aBookNotBoughtOpensOnItsBuyPromptWhichLeadsToTheBuyScreen() throws Exception {
        TestAccounts.signIn();
        final ReaderActivity reader = openFromHome("1002");
        // Its chapters are pay chapters that the server keeps: the page is the buy prompt.
        TestAccounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reader.readerPresenter.getReaderModel().isChapterLocked(0)
                        && darkPixelsMidPage(reader.readSdkReader.getReaderController().getFrontBitmap()) > 50;
            }
        });
        // Its button offers the book at the book's price as the server gives it.
        String button = "";
        for (ReaderFeature feature : ReflectionHelpers.<List<ReaderFeature>>getField(reader.readSdkReader, "extensions")) {
            Object page = feature instanceof PageFeature ? ReflectionHelpers.getField(feature, "pageView") : null;
            if (page instanceof PayPage) {
                button = ReflectionHelpers.getField(page, "actionButton").toString();
            }
        }
        assertTrue(button, button.contains("Buy this book (12.00)"));
        // By day the page is light from its title band to its status band; the menu's night
        // switch makes it dark, bands included, and a second switch light again.
        View window = reader.getWindow().getDecorView();
        ReaderMenuSettingsTest.tap(window, window.getWidth() / 2f, window.getHeight() / 2f); // closes the first-run guide
        for (boolean night : new boolean[] {true, false}) {
            assertBackground(!night, reader.readSdkReader.getReaderController().getFrontBitmap());
            ReaderMenuSettingsTest.tap(window, window.getWidth() / 2f, window.getHeight() / 2f);
            reader.getReaderMenu().findViewById(R.id.reader_day_night_switch).performClick(); // closes the menu
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertBackground(night, reader.readSdkReader.getReaderController().getFrontBitmap());
        }
        // Its button (200 x 40 dp, its bottom at two thirds of the page) leads, past the first-run
        // guides, to the buy screen; the book stays unpaid and unread.
        View page = (View) reader.readSdkReader.getReaderView();
        int[] at = new int[2];
        page.getLocationInWindow(at);
        float x = at[0] + page.getWidth() / 2f;
        float y = at[1] + reader.readSdkReader.getSettings().getPageHeight() * 2 / 3
                - 20 * reader.getResources().getDisplayMetrics().density;
        boolean buyScreen = false;
        for (int i = 0; i < 4 && !buyScreen; i++) {
            long t = SystemClock.uptimeMillis();
            window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (Intent next = shadowOf(reader).getNextStartedActivity(); next != null;
                 next = shadowOf(reader).getNextStartedActivity()) {
                buyScreen |= BuyAssistActivity.class.getName().equals(next.getComponent().getClassName());
            }
        }
        assertTrue(buyScreen);
        assertFalse(reader.readerPresenter.getDownloadManager().isPaid());
        assertFalse(pageText(reader.readSdkReader).contains("Wren Harbour"));
    }

    /** The page's background in its title band, its middle and its status band: dark at night, light by day. */
    private static void assertBackground(boolean night, Bitmap page) {
        for (int y : new int[] {page.getHeight() / 12, page.getHeight() / 2, page.getHeight() * 11 / 12}) {
            assertEquals("y " + y, night, Color.red(page.getPixel(2, y)) < 128);
        }
    }

    private static int darkPixelsMidPage(Bitmap page) {
        int count = 0;
        for (int y = page.getHeight() / 4; y < page.getHeight() * 3 / 4; y += 2) {
            for (int x = 0; x < page.getWidth(); x += 2) {
                if (Color.red(page.getPixel(x, y)) < 128) {
                    count++;
                }
            }
        }
        return count;
    }
}
