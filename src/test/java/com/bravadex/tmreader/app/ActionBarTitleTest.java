/*
 * Checks that the shared title bar fits its centered title between the left Back zone and the
 * right-hand items. It runs on a fixed small screen (320x470 dp, mdpi) with native graphics, so
 * text is really measured. Each test reaches its screen through ReadFromHomeTest.playRoute from
 * the home built in the @Before method. It builds the activity from the returned intent, lets
 * layout settle, and compares window x positions. A title's drawn span is the view's window left,
 * plus its compound left padding, plus the layout line's left or right. For example, a view at 60
 * with padding 0 and a line left of 12 draws from 72.
 */
package com.bravadex.tmreader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import appserver.AppServer;
import com.bravadex.tmreader.business.bookdetail.BookDetailActivity;
import com.bravadex.tmreader.business.bookdetail.catalog.BookCatalogActivity;
import com.bravadex.tmreader.business.main.MainActivity;
import com.bravadex.tmreader.common.account.TestAccounts;
import com.bravadex.tmreader.common.api.ApiHelper;
import com.bravadex.tmreader.common.browser.BrowserActivity;
import com.bravadex.tmreader.reader.activity.ReadFromHomeTest;
import com.melnetro.android.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The shared title bar lays its title out between its left zone (Back) and its right items.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h470dp-mdpi")
public class ActionBarTitleTest {

    /**
     * getLocationInWindow fills the array with [x, y] in window coordinates, so views under
     * different parents compare on one axis.
     */
    private static int left(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0];
    }

    /** The home, as the app reaches it, whose Flutter page plays the routes. */
    @Before
    public void startAtTheHome() throws Exception {
        // HTTPS is switched off and AppServer started before the guest account and the home are
        // made, so both find the server already in place.
        ApiHelper.httpsDisabled = true;
        AppServer.start();
        TestAccounts.newGuest();
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void bookDetailShowsItsLongTitleWholeBetweenBackAndShare() throws Exception {
        Intent cover = ReadFromHomeTest.playRoute("{\"page\":\"bookCover\",\"params\":{\"bookId\":\"2001\"}}",
                BookDetailActivity.class);
        Activity detail = Robolectric.buildActivity(BookDetailActivity.class, cover).setup().get();
        // the detail page hands the app its book through its script, and the bar adds Share
        BrowserActivity.JavascriptObjectWrapper page = (BrowserActivity.JavascriptObjectWrapper)
                shadowOf((WebView) detail.findViewById(R.id.common_webview)).getJavascriptInterface("melnetro");
        // The bookInfo value is a JSON string nested inside the outer JSON, hence the double
        // escaping. Its topClass and the outer infoHeight travel with it.
        page.onPageLoadSuccess("{\"infoHeight\":150,\"bookInfo\":\"{\\\"bookId\\\":\\\"2001\\\","
                + "\\\"bookName\\\":\\\"Notes from the Hill Road\\\",\\\"topClass\\\":801}\"}");
        final ViewGroup share = (ViewGroup) detail.findViewById(R.id.titlebar_menu_zones);
        // Share is added to the right menu zone later, not at once. The test polls until the zone
        // has a child, since measuring earlier would give the wrong right bound.
        TestAccounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return share.getChildCount() > 0;
            }
        });
        // Lets layout and pending main-thread work run for a second of looper time, so positions
        // are final.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        TextView title = (TextView) detail.findViewById(R.id.title_text_center);
        Layout text = title.getLayout();
        float x = left(title) + title.getCompoundPaddingLeft();
        View back = detail.findViewById(R.id.titlebar_left_zones);
        assertEquals(0, text.getEllipsisCount(0));
        // The drawn text starts at or after the Back zone's right edge and ends at or before
        // Share's left edge.
        assertTrue(x + text.getLineLeft(0) >= left(back) + back.getWidth());
        assertTrue(x + text.getLineRight(0) <= left(share));
    }

    /** A title wider than its room starts after a gap behind Back's word and ends before the bar's edge. */
    @Test
    public void bookCatalogEndsALongTitleClearOfBack() throws Exception {
        Intent catalog = ReadFromHomeTest.playRoute("{\"page\":\"bookCatalog\",\"params\":{\"bookId\":\"2001\","
                + "\"bookName\":\"Notes from the Hill Road and the River Beyond It\"}}", BookCatalogActivity.class);
        Activity screen = Robolectric.buildActivity(BookCatalogActivity.class, catalog).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        TextView title = (TextView) screen.findViewById(R.id.title_text_center);
        View back = screen.findViewById(R.id.left_back_image_view); // Back's word
        // The bar is taken as the title's grandparent; the right bound here is the bar's own right
        // edge, not a menu zone.
        View bar = (View) title.getParent().getParent();
        float x = left(title) + title.getCompoundPaddingLeft();
        // The check is strictly greater, so the text must leave a gap after Back's word, not just
        // touch it.
        assertTrue(x + title.getLayout().getLineLeft(0) > left(back) + back.getWidth());
        assertTrue(x + title.getLayout().getLineRight(0) <= left(bar) + bar.getWidth());
    }
}
