package com.bravadex.tmreader.business.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import appserver.AppServer;
import com.bravadex.tmreader.business.main.MainActivity;
import com.bravadex.tmreader.business.player.catalog.CatalogActivity;
import com.bravadex.tmreader.business.player.manager.AutoPauseManager;
import com.bravadex.tmreader.business.player.manager.PlayerManager;
import com.bravadex.tmreader.common.account.TestAccounts;
import com.bravadex.tmreader.common.api.ApiHelper;
import com.bravadex.tmreader.reader.activity.ReadFromHomeTest;
import com.melnetro.android.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Playing the replacement server's audio book from the home: the route channel opens the player,
 * which plays each chapter's audio through the app's player manager.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayFromHomeTest {

    @Before
    public void startAtHome() throws Exception {
        ApiHelper.httpsDisabled = true;
        AppServer.start();
        TestAccounts.newGuest();
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Taps the view (a second after the last tap: a quicker one is ignored) and waits for the chapter to play. */
    private static void tapAndPlay(View view, final int chapter) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        if (view != null) {
            view.performClick();
        }
        TestAccounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PlayerManager.getInstance().isPlaying() && PlayerManager.getInstance().getCurrentIndex() == chapter;
            }
        });
    }

    private static ListView listIn(View view) {
        ListView list = view instanceof ListView ? (ListView) view : null;
        for (int i = 0; list == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            list = listIn(((ViewGroup) view).getChildAt(i));
        }
        return list;
    }

    /** Waits for the catalogue's rows and checks that only the current chapter's row shows a play mark that draws. */
    private static ListView markedRows(CatalogActivity chapters, int current) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView rows = listIn(chapters.getWindow().getDecorView());
        for (int i = 0; i < rows.getChildCount(); i++) {
            ImageView mark = rows.getChildAt(i).findViewById(R.id.play_icon);
            int row = rows.getFirstVisiblePosition() + i;
            assertEquals("row " + row, row == current,
                    mark.getVisibility() == View.VISIBLE && mark.getDrawable() != null && mark.getWidth() > 0);
        }
        return rows;
    }

    public static void assertReadable(String what, int text, int back) {
        assertTrue(what, contrast(text, back) >= 4.5f);
    }

    /** The contrast ratio of two colours: 1 for one colour twice, 21 for black and white. */
    public static float contrast(int one, int other) {
        float lighter = Math.max(Color.luminance(one), Color.luminance(other));
        float darker = Math.min(Color.luminance(one), Color.luminance(other));
        return (lighter + 0.05f) / (darker + 0.05f);
    }

    @Test
    public void playTheServersAudioBookFromTheRoute() throws Exception {
        Intent player = ReadFromHomeTest.playRoute(
                "{\"page\":\"mdVoice\",\"params\":{\"bookId\":\"2001\",\"isStartPlay\":true}}", PlayerActivity.class);
        ActivityController<PlayerActivity> screen = Robolectric.buildActivity(PlayerActivity.class, player).setup();
        PlayerActivity activity = screen.get();
        tapAndPlay(null, 0);
        assertEquals("Spring", PlayerManager.getInstance().getCurrentSong().aqK());
        tapAndPlay(activity.findViewById(R.id.player_icon_next), 1);
        tapAndPlay(activity.findViewById(R.id.player_icon_pre), 0);

        // The timer sheet's rows, the chosen one too, read on their background (4.5:1), and a row
        // starts the timer.
        activity.findViewById(R.id.player_bottom_timer_container).performClick();
        ListView timers = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < timers.getChildCount(); i++) {
            int text = ((TextView) timers.getChildAt(i).findViewById(R.id.text_content)).getCurrentTextColor();
            int back = ((GradientDrawable) timers.getChildAt(i).getBackground().getCurrent()).getColor().getDefaultColor();
            assertReadable("row " + i, text, back);
        }
        timers.performItemClick(timers.getChildAt(1), 1, 1);
        assertTrue(AutoPauseManager.getInstance().isRunning());

        // The catalogue's third row plays the third chapter, and the play mark moves to it.
        activity.findViewById(R.id.player_bottom_catalog_container).performClick();
        ShadowActivity.IntentForResult catalog = shadowOf(activity).getNextStartedActivityForResult();
        CatalogActivity chapters = Robolectric.buildActivity(CatalogActivity.class, catalog.intent).setup().get();
        ListView rows = markedRows(chapters, 0);
        // The current chapter's title (the first, playing) reads on the screen's background (4.5:1).
        TextView current = rows.getChildAt(0).findViewById(R.id.catalog_title);
        assertReadable("current chapter", current.getCurrentTextColor(),
                ((ColorDrawable) chapters.getWindow().getDecorView().getBackground()).getColor());
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        shadowOf(activity).receiveResult(catalog.intent, shadowOf(chapters).getResultCode(), shadowOf(chapters).getResultIntent());
        tapAndPlay(null, 2);
        // Opened again, the catalogue covers the player (which saves the chapter as it pauses).
        activity.findViewById(R.id.player_bottom_catalog_container).performClick();
        screen.pause();
        markedRows(Robolectric.buildActivity(CatalogActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get(), 2);
        screen.resume();

        // The reader entry shows, and opens the reader's card.
        View reader = activity.findViewById(R.id.player_bottom_reader_container);
        assertEquals(View.VISIBLE, reader.getVisibility());
        reader.performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("Ruth Adeyemi", ((TextView) card.findViewById(R.id.declaimer_name)).getText().toString());

        // The play button pauses, and turns from its playing face (Pause) to its paused one (Play).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.player_play_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PlayerManager.getInstance().isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.player_icon_play).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_icon_pause).getVisibility());
    }
}
