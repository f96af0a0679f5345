/*
 * Tests the shelf's Flutter bridge two ways. One calls BookShelfPlugin.onMethodCall directly with
 * a recording Result. The other dispatches through the Flutter engine's JvmMessenger, as the
 * home's Dart page would. Both routes leave the latest reply in the shared answer field, which
 * each test reads after the call or after idling the main looper. The edit-mode calls are sent
 * only after the bookshelf channel is registered through the channel register. The promotion test
 * also polls in real time, since it waits on an image fetch.
 */
package com.bravadex.tmreader.business.bookshelf.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.bravadex.tmreader.business.bookshelf.data.BookMarkManager;
import com.bravadex.tmreader.business.main.MainActivity;
import com.bravadex.tmreader.common.popup.PopupManager;
import com.bravadex.tmreader.flutter.container.FlutterEngineHolder;
import com.melnetro.android.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.JvmMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

@RunWith(RobolectricTestRunner.class)
public class BookShelfPluginTest {
    /**
     * Holds the last reply: the success value, the error code, or "notImplemented". It stays null
     * until a reply arrives, which the promotion test's poll relies on.
     */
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
        // Loads the preset books so that 2001 is on the shelf.
        BookMarkManager.getInstance().syncLocalBookMarks();
        BookShelfPlugin plugin = new BookShelfPlugin(Robolectric.buildActivity(Activity.class).setup().get());

        plugin.onMethodCall(new MethodCall("getBookMarkList", null), result);
        Map<String, String> hillRoad = null;
        // The answer is a map whose "bookMarkList" is a list of string maps, so topClass comes
        // back as the string "801".
        for (Map<String, String> book : (List<Map<String, String>>) ((Map<String, Object>) answer).get("bookMarkList")) {
            if ("2001".equals(book.get("bookId"))) {
                hillRoad = book;
            }
        }
        assertEquals("Notes from the Hill Road", hillRoad.get("bookName"));
        assertEquals("801", hillRoad.get("topClass"));

        // A method name the plugin does not handle reaches notImplemented.
        plugin.onMethodCall(new MethodCall("noSuchMethod", new HashMap<String, Object>()), result);
        assertEquals("notImplemented", answer);
    }

    /** What the home's Flutter page sends on a channel, as Dart would. */
    private void dart(String channel, String method, Object args) {
        // The reply lands in answer through the BinaryReply below.
        JvmMessenger messenger = FlutterEngineHolder.getInstance().getNativeView();
        messenger.dispatch(channel, new MethodCall(method, args), new BinaryMessenger.BinaryReply() {
            @Override
            public void reply(Object reply) {
                answer = reply;
            }
        });
        // One second of main-looper time lets posted work and the reply run before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theHomesEditModeSlidesTheSheetInAndOut() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Registers the bookshelf channel name first; the edit-mode calls below are sent on it.
        dart("com.bravadex.tmreader/channelRegister", "register",
                Collections.singletonMap("channelName", "com.bravadex.tmreader/bookshelf"));

        dart("com.bravadex.tmreader/bookshelf", "enterEditMode", Collections.singletonMap("mode", "grid"));
        assertEquals(true, answer);
        View sheet = home.findViewById(R.id.action_sheet_recycler_view);
        assertTrue(sheet.isShown());
        // The background is at full alpha, so the slide-in has finished within the idled second.
        assertEquals(1f, home.findViewById(R.id.action_sheet_bg).getAlpha(), 0f);

        dart("com.bravadex.tmreader/bookshelf", "exitEditMode", null);
        // After exit, the sheet view is removed from the hierarchy, not merely hidden.
        assertNull(home.findViewById(R.id.action_sheet_recycler_view));
    }

    @Test
    public void aPromotionWhoseImageFailsShowsNoDialogAndFreesThePopups() throws Exception {
        BookShelfPlugin plugin = new BookShelfPlugin(Robolectric.buildActivity(Activity.class).setup().get());
        Map<String, Object> args = new HashMap<>();
        // Port 1 on loopback is expected to refuse the connection, so the image load fails.
        args.put("popUpInfo", Collections.singletonMap("imageUrl", "http://127.0.0.1:1/promotion.png"));

        plugin.onMethodCall(new MethodCall("popUpPromotion", args), result);
        // Up to 500 polls of 10 ms each (about 5 s), idling the main looper each time, until a
        // reply arrives.
        for (int i = 0; i < 500 && answer == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("imageLoadFailed", answer);
        assertNull(ShadowDialog.getLatestDialog());
        // After the failure, the popup manager must not stay suppressed.
        assertFalse(PopupManager.getInstance().isSuppressed());
    }
}
