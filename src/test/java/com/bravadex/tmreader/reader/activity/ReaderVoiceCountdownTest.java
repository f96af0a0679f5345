package com.bravadex.tmreader.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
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
        View window = ReaderVoiceTest.openTheVoicePage(false);
        TextView countdown = window.findViewById(R.id.voice_countdown_text);
        RecyclerView times = openTheSheet(window, Color.BLACK, R.drawable.voice_arrow_down_day);
        int sheet = ((ColorDrawable) window.findViewById(R.id.voice_timer_chooser_view_group_content).getBackground()).getColor();
        int chosen = ((TextView) times.getChildAt(0).findViewById(R.id.voice_item_description)).getCurrentTextColor(); // "off"
        assertTrue(Math.abs(Color.luminance(sheet) - Color.luminance(chosen)) > 0.3f);
        ReaderVoiceTest.tapOn(window, times.getChildAt(1)); // 10 minutes
        assertEquals(View.GONE, window.findViewById(R.id.voice_countdown_content).getVisibility());
        assertEquals("10:00", countdown.getText().toString());
    }

    /**
     * Opens the countdown sheet from the player's countdown word: six times, the title and a row not
     * chosen in the mode's words colour, and the close arrow of the mode.
     */
    static RecyclerView openTheSheet(View window, int words, int arrow) {
        ReaderVoiceTest.tapOn(window, window.findViewById(R.id.voice_countdown_text));
        RecyclerView times = window.findViewById(R.id.voice_choice_recycler_view);
        assertEquals(6, times.getChildCount());
        assertEquals(words, ((TextView) window.findViewById(R.id.voice_timer_chooser_title)).getCurrentTextColor());
        assertEquals(words, ((TextView) times.getChildAt(1).findViewById(R.id.voice_item_description)).getCurrentTextColor());
        ImageView close = window.findViewById(R.id.voice_timer_chooser_close);
        assertEquals(arrow, shadowOf(close.getDrawable()).getCreatedFromResId());
        return times;
    }
}
