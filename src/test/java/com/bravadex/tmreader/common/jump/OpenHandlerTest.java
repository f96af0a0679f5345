package com.bravadex.tmreader.common.jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.bravadex.tmreader.business.bookdetail.BookDetailActivity;
import com.bravadex.tmreader.business.search.BookSearchActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A {page, params} route opens the page it names, from the app or from a tmallreader:// link.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenHandlerTest {

    /**
     * Idles the main looper first, since a start may be posted rather than made at once. It then
     * pops the next recorded start, or null if there is none.
     */
    private static Intent next(Application app) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aRouteOpensItsPageWithDecodedParams() {
        Application app = RuntimeEnvironment.getApplication();
        // Route params become string extras with their percent escapes decoded, so "A%20B" arrives
        // as "A B".
        assertTrue(new OpenHandler(app, "{\"page\":\"bookCover\",\"params\":{\"bookId\":\"1001\",\"title\":\"A%20B\"}}").execute());
        Intent cover = next(app);
        assertEquals(BookDetailActivity.class.getName(), cover.getComponent().getClassName());
        assertEquals("1001", cover.getStringExtra("bookId"));
        assertEquals("A B", cover.getStringExtra("title"));

        // A link wraps the route in its params; a "route" list uses its first entry.
        OpenHandler.dispatchUri(app, "tmallreader://openapp?params="
                + Uri.encode("{\"route\":[{\"page\":\"bookSearch\"},{\"page\":\"bookCover\"}]}"));
        // Only the first route entry, bookSearch, is opened.
        assertEquals(BookSearchActivity.class.getName(), next(app).getComponent().getClassName());

        // An unknown page makes execute return false and starts nothing.
        assertFalse(new OpenHandler(app, "{\"page\":\"nowhere\"}").execute());
        assertNull(next(app));
    }

    @Test
    public void thePageListingNamesEachPage() {
        JSONArray names = OpenHandler.getPageNames();
        // Comparing the two sizes ties the listing to the registry, one name per registered
        // activity.
        assertEquals(PageRegistry.getActivities().size(), names.length());
        assertTrue(names.toString().contains("\"bookCover\""));
    }
}
