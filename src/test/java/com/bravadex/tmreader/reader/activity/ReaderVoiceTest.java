package com.bravadex.tmreader.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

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
        View window = openTheVoicePage();
        RecyclerView voices = window.findViewById(R.id.voice_sound_recycler_view);
        assertEquals(4, voices.getChildCount());
        assertEquals(1, VoicePreferences.getVoiceType());
        tapOn(window, voices.getChildAt(1));
        assertEquals(2, VoicePreferences.getVoiceType());
        assertTrue(voices.getChildAt(1).findViewById(R.id.sound_config_item_description).isSelected());
    }

    static View openTheVoicePage() throws Exception {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(
                PathManager.getInstance().getDirPath(DirTypeImpl.IDST_DOWNLOAD), "tts.zip")));
        zip.putNextEntry(new ZipEntry("voice.dat"));
        zip.close();
        TtsDataManager.getInstance().unzipData();
        TestAccounts.await(new Callable<Boolean>() {
            public Boolean call() {
                return TtsDataManager.getInstance().isReady();
            }
        });
        ReaderActivity reader = ReaderMenuSettingsTest.openFromTheHome("1001").get();
        View window = reader.getWindow().getDecorView();
        ReaderMenuSettingsTest.tap(window, window.getWidth() / 2f, window.getHeight() / 2f); // closes the first-run guide
        ReaderMenuSettingsTest.tap(window, window.getWidth() / 2f, window.getHeight() / 2f);
        TitleView title = reader.getReaderMenu().findViewById(com.bravadex.tmreader.reader.menu.R.id.reader_title);
        tapOn(window, title.getMenuItemById(5).getView()); // Listen
        return window;
    }

    public static void tapOn(View window, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        ReaderMenuSettingsTest.tap(window, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }
}
