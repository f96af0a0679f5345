package com.bravadex.tmreader.reader.activity;

import android.graphics.Color;
import android.view.View;

import com.melnetro.android.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The voice page at night (the reader's night switch on before Listen): the speed buttons read and
 * work, and the countdown sheet takes its night words and close arrow. (A class of its own: a second
 * voice page in one JVM meets the first.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderVoiceNightTest {

    @Test
    public void atNightTheSpeedButtonsReadAndTheCountdownSheetTakesTheNightLook() throws Exception {
        View window = ReaderVoiceTest.openTheVoicePage(true);
        ReaderVoiceTest.assertTheSpeedButtonsReadAndWork(window, true);
        ReaderVoiceCountdownTest.openTheSheet(window, Color.parseColor("#525252"), R.drawable.voice_arrow_down_night);
    }
}
