/*
 * Runs a TtsPlayerManager session in Robolectric, where the speech engine's licence is refused. A
 * TtsViewListener records every highlighted text and every status change. The test waits while the
 * status stays at 1. It then checks that the session began at status 1 with the loading text, and
 * ended closed at status 4 with the content error text.
 */
package com.bravadex.tmreader.business.voice.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;

import com.melnetro.android.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TtsPlayerManagerTest {

    /**
     * CopyOnWriteArrayList lets callbacks from the engine's thread add entries while the test
     * thread reads the lists.
     */
    private final List<Integer> statuses = new CopyOnWriteArrayList<>();
    private final List<String> texts = new CopyOnWriteArrayList<>();

    /**
     * Only the highlight and status callbacks record anything. The other three are left empty
     * because the test does not check them.
     */
    private final TtsListeners.TtsViewListener viewListener = new TtsListeners.TtsViewListener() {
        @Override
        public void onTextHighlight(List<Rect> rects, String text) {
            texts.add(text);
        }

        @Override
        public void onStatusChanged(int status) {
            statuses.add(status);
        }

        @Override
        public void onComplete(int reason) {
        }

        @Override
        public void onDrawTypeLoaded(int drawType) {
        }

        @Override
        public void onAutoPlayNextChapter() {
        }
    };

    /** The speech engine refuses its licence: the session ends stopped with the error text. */
    @Test
    public void licenceRefusalStopsTheSessionWithTheErrorText() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TtsPlayerManager manager = TtsPlayerManager.getInstance();
        manager.setViewListener(viewListener);

        manager.init(context);
        // the engine starts on its own thread
        long end = System.currentTimeMillis() + 10000;
        // Polls every 20 ms for at most 10 s while the status is still 1, the value the session
        // starts with. The loop ends as soon as the status changes or the time runs out.
        while (manager.getPlayStatus() == 1 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Idles the main looper so listener calls posted there arrive before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        // The first text and status are the loading message and 1. The last ones are the error
        // message and 4, and getPlayStatus must agree with the last status.
        assertEquals(context.getString(R.string.voice_book_loadding), texts.get(0));
        assertEquals(Integer.valueOf(1), statuses.get(0));
        assertEquals(4, manager.getPlayStatus());
        assertEquals(Integer.valueOf(4), statuses.get(statuses.size() - 1));
        assertEquals(context.getString(R.string.voice_content_error), texts.get(texts.size() - 1));
        assertFalse(manager.isOpen());
    }
}
