/*
 * Robolectric tests that drive the reader's voice mode by taps at screen points, the way a finger
 * would. openTheVoicePage puts voice data in place, opens reader 1001, clears the first-run guide,
 * opens the menu (switching to night when asked) and taps Listen. tapOn and
 * assertTheSpeedButtonsReadAndWork build on that page, and the countdown, night and download test
 * classes reuse these helpers.
 */
package com.bravadex.tmreader.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravadex.reader.menu.TitleView;
import com.bravadex.tmreader.business.voice.core.VoicePreferences;
import com.bravadex.tmreader.business.voice.tts2.TtsDataManager;
import com.bravadex.tmreader.common.account.TestAccounts;
import com.bravadex.tmreader.common.stroage.DirTypeImpl;
import com.bravadex.tmreader.common.stroage.PathManager;
import com.melnetro.android.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The reader's voice mode, opened from the menu's "Listen" with its voice data in place (as a
 * download leaves it: the zip that the app unpacks).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderVoiceTest {

    @Test
    public void theVoiceListShowsItsVoicesAndATapPicksOne() throws Exception {
        View window = openTheVoicePage(false);
        RecyclerView voices = window.findViewById(R.id.voice_sound_recycler_view);
        assertEquals(4, voices.getChildCount());
        assertEquals(1, VoicePreferences.getVoiceType());
        // The row at index 1 sets voice type 2, and its description is then marked selected.
        tapOn(window, voices.getChildAt(1));
        assertEquals(2, VoicePreferences.getVoiceType());
        assertTrue(voices.getChildAt(1).findViewById(R.id.sound_config_item_description).isSelected());
        assertTheSpeedButtonsReadAndWork(window, false);
    }

    /** The speed's "-" and "+" read on what is behind them (4.5:1); "+" speeds up, "-" slows down. */
    static void assertTheSpeedButtonsReadAndWork(View window, boolean night) {
        for (int id : new int[] {R.id.voice_speed_slow, R.id.voice_speed_fast}) {
            ReaderMenuSettingsTest.assertReadable(night, (TextView) window.findViewById(id));
        }
        SeekBar bar = window.findViewById(R.id.voice_sound_speed_mark_seek_bar);
        // Progress and speed are taken before the taps, so "+" then "-" must come back to the same
        // step and to exactly the same speed.
        int at = bar.getProgress();
        float speed = VoicePreferences.getSpeed();
        tapOn(window, window.findViewById(R.id.voice_speed_fast));
        assertEquals(at + 1, bar.getProgress()); // a step toward "+"
        assertTrue(VoicePreferences.getSpeed() != speed);
        tapOn(window, window.findViewById(R.id.voice_speed_slow));
        assertEquals(at, bar.getProgress());
        // A delta of 0 means the speed must be restored exactly, not just nearly.
        assertEquals(speed, VoicePreferences.getSpeed(), 0f);
    }

    /** Reader 1001 from the home, by day or with the menu's night switch on, then the menu's Listen. */
    static View openTheVoicePage(boolean night) throws Exception {
        // The zip holds a single empty entry named voice.dat, written as tts.zip into the download
        // directory, where unzipData looks for it.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(
                PathManager.getInstance().getDirPath(DirTypeImpl.IDST_DOWNLOAD), "tts.zip")));
        zip.putNextEntry(new ZipEntry("voice.dat"));
        zip.close();
        TtsDataManager.getInstance().unzipData();
        // unzipData may finish off the test thread, so readiness is polled before the reader
        // opens; without it, Listen would offer the download instead of the voice page.
        TestAccounts.await(new Callable<Boolean>() {
            public Boolean call() {
                return TtsDataManager.getInstance().isReady();
            }
        });
        ReaderActivity reader = ReaderMenuSettingsTest.openFromTheHome("1001").get();
        View window = reader.getWindow().getDecorView();
        ReaderMenuSettingsTest.tap(window, window.getWidth() / 2f, window.getHeight() / 2f); // closes the first-run guide
        // The second centre tap opens the reader's menu.
        ReaderMenuSettingsTest.tap(window, window.getWidth() / 2f, window.getHeight() / 2f);
        if (night) {
            reader.getReaderMenu().findViewById(R.id.reader_day_night_switch).performClick(); // closes the menu
            // The night switch closes the menu, so the main looper runs 500 ms to let that settle
            // before a centre tap opens the menu again for Listen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            ReaderMenuSettingsTest.tap(window, window.getWidth() / 2f, window.getHeight() / 2f);
        }
        TitleView title = reader.getReaderMenu().findViewById(com.bravadex.tmreader.reader.menu.R.id.reader_title);
        tapOn(window, title.getMenuItemById(5).getView()); // Listen
        return window;
    }

    public static void tapOn(View window, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Tapping a hidden or zero-size view would hit whatever lies at its spot, so the tap fails
        // here instead.
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        // The location is window-relative, so the tap goes to its centre: a view at (100, 40), 200
        // by 60, is tapped at (200, 70).
        ReaderMenuSettingsTest.tap(window, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }
}
