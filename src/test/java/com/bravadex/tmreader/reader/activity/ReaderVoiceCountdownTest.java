package com.bravadex.tmreader.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melnetro.android.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The voice mode's countdown: its panel opens from the player's countdown word, the chosen time reads
 * on its sheet, and a time picked there shows on the player. (A class of its own: a second voice
 * page in one JVM meets the first.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderVoiceCountdownTest {

    @Test
    public void aTimePickedInTheCountdownPanelShowsOnThePlayer() throws Exception {
        View window = ReaderVoiceTest.openTheVoicePage();
        TextView countdown = window.findViewById(R.id.voice_countdown_text);
        ReaderVoiceTest.tapOn(window, countdown);
        RecyclerView times = window.findViewById(R.id.voice_choice_recycler_view);
        assertEquals(6, times.getChildCount());
        int sheet = ((ColorDrawable) window.findViewById(R.id.voice_timer_chooser_view_group_content).getBackground()).getColor();
        int chosen = ((TextView) times.getChildAt(0).findViewById(R.id.voice_item_description)).getCurrentTextColor(); // "off"
        assertTrue(Math.abs(Color.luminance(sheet) - Color.luminance(chosen)) > 0.3f);
        ReaderVoiceTest.tapOn(window, times.getChildAt(1)); // 10 minutes
        assertEquals(View.GONE, window.findViewById(R.id.voice_countdown_content).getVisibility());
        assertEquals("10:00", countdown.getText().toString());
    }
}
