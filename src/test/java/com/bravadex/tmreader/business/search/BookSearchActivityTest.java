/*
 * Opens BookSearchActivity through the home's search route, after starting AppServer, a guest
 * account and MainActivity, and drives it with taps at window coordinates through helpers from the
 * reader tests. The tests cover focus, clear and Cancel in the box, the local match's Read button,
 * history rows with their Delete, and a keyword passed in the start intent. Each test builds its
 * own screens.
 */
package com.bravadex.tmreader.business.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import appserver.AppServer;
import com.bravadex.tmreader.business.bookshelf.data.BookMarkManager;
import com.bravadex.tmreader.business.main.MainActivity;
import com.bravadex.tmreader.common.account.TestAccounts;
import com.bravadex.tmreader.common.api.ApiHelper;
import com.bravadex.tmreader.reader.activity.ReaderActivity;
import com.bravadex.tmreader.reader.activity.ReadFromHomeTest;
import com.bravadex.tmreader.reader.activity.ReaderMenuSettingsTest;
import com.bravadex.tmreader.reader.activity.ReaderVoiceTest;
import com.melnetro.android.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The home's search route opens the search box: its input, clear icon and Cancel side by side. */
@RunWith(RobolectricTestRunner.class)
public class BookSearchActivityTest {

    @Test
    public void theInputTakesTapsTheClearIconEmptiesItAndCancelCloses() throws Exception {
        BookSearchActivity search = open();
        View window = search.getWindow().getDecorView();
        EditText input = search.findViewById(R.id.search_box_input);
        // Filled with the input's top-left corner in window coordinates.
        int[] at = new int[2];
        input.getLocationInWindow(at);
        // Taps the horizontal centre, a quarter of the height down: an input at (40, 100) sized
        // 200 by 48 is tapped at (140, 112). The screen must stay open and the box must take
        // focus.
        ReaderMenuSettingsTest.tap(window, at[0] + input.getWidth() / 2f, at[1] + input.getHeight() / 4f);
        assertFalse(search.isFinishing());
        assertTrue(input.hasFocus());

        // Gives the clear icon text to remove.
        input.append("sea");
        ReaderVoiceTest.tapOn(window, search.findViewById(R.id.search_box_clear));
        assertEquals("", input.getText().toString());
        // This is the Cancel text; tapping it finishes the activity.
        ReaderVoiceTest.tapOn(window, search.findViewById(R.id.search_box_operate_text));
        assertTrue(search.isFinishing());
    }

    /** The local row's Read opens the reader; a history row deletes only on its own Delete. */
    @Test
    public void theLocalRowReadsReadAndOnlyDeleteDeletesAHistoryRow() throws Exception {
        final BookSearchActivity search = open();
        View window = search.getWindow().getDecorView();
        EditText input = search.findViewById(R.id.search_box_input);
        // Waits until book 1001 is on the shelf's bookmarks, so typing finds it as a local match.
        TestAccounts.await(new Callable<Boolean>() {
            public Boolean call() {
                return BookMarkManager.getInstance().findBookMark("1001") != null;
            }
        });
        ReaderVoiceTest.tapOn(window, input);
        // type() waits the box's 200 ms delay before the suggestions are awaited.
        type(input, "Lantern");
        TestAccounts.await(new Callable<Boolean>() {
            public Boolean call() {
                return search.findViewById(R.id.search_sug_btn) != null;
            }
        });
        TextView read = search.findViewById(R.id.search_sug_btn);
        // The local match offers Read, and tapping it must start ReaderActivity.
        assertEquals("Read", read.getText().toString());
        ReaderVoiceTest.tapOn(window, read);
        assertEquals(ReaderActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        // Each key is searched with the keyboard's search action, adding "salt" and then "sea" to
        // the history; the input is tapped again after each search.
        for (String key : new String[] {"salt", "sea"}) {
            input.setText(key);
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            ReaderVoiceTest.tapOn(window, input);
        }
        // An empty box shows the history rows instead of suggestions.
        type(input, "");
        TestAccounts.await(new Callable<Boolean>() {
            public Boolean call() {
                // findViewById returns the first matching title, so this waits until the newest
                // search, "sea", is at the top.
                return "sea".equals(((TextView) search.findViewById(R.id.search_sug_title)).getText().toString());
            }
        });
        // Deleting the top row removes "sea", which leaves "salt" first in the stored history.
        ReaderVoiceTest.tapOn(window, search.findViewById(R.id.search_delete));
        // A new WebSearchSource reads the stored history afresh.
        assertEquals("salt", new WebSearchSource().getHistory().get(0).text.toString());
        View delete = search.findViewById(R.id.search_delete);
        int[] at = new int[2];
        delete.getLocationInWindow(at);
        // Taps a quarter of the window width across, on the delete button's vertical centre: a
        // 480-wide window gives x 120. That point is on the row but off its Delete, so the count
        // must stay 1.
        ReaderMenuSettingsTest.tap(window, window.getWidth() / 4f, at[1] + delete.getHeight() / 2f);
        assertEquals(1, new WebSearchSource().getHistory().size());
    }

    /** A keyword the screen is started with is placed in the input box. */
    @Test
    public void theKeywordItIsStartedWithIsInTheBox() throws Exception {
        // Starts the search screen directly from an intent, without the home or the route.
        ApiHelper.httpsDisabled = true;
        AppServer.start();
        TestAccounts.newGuest();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookSearchActivity.class);
        intent.putExtra("extra.keyword", "Lantern");
        BookSearchActivity search = Robolectric.buildActivity(BookSearchActivity.class, intent).setup().get();
        // Advances the clock a second so the screen's delayed start-up work runs before the box is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EditText input = search.findViewById(R.id.search_box_input);
        assertEquals("Lantern", input.getText().toString());
    }

    /** Types into the box and waits the 200 ms the box waits before it queries. */
    private static void type(EditText input, String text) {
        input.setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * The home is built first, then the search screen is started from the intent that the route
     * for the bookSearch page produces.
     */
    private static BookSearchActivity open() throws Exception {
        ApiHelper.httpsDisabled = true;
        AppServer.start();
        TestAccounts.newGuest();
        Robolectric.buildActivity(MainActivity.class).setup();
        return Robolectric.buildActivity(BookSearchActivity.class,
                ReadFromHomeTest.playRoute("{\"page\":\"bookSearch\"}", BookSearchActivity.class)).setup().get();
    }
}
