/*
 * Builds a three-chapter book 801 with an audio URL in each chapter's extra, then drives the
 * PlayerManager singleton through play, a seek past the end, pause, close and play again. The
 * pause writes a play-history row for the book, and the second play resumes at that row's chapter
 * index. idle() runs main-looper work after each play so its effects are visible to the
 * assertions.
 */
package com.bravadex.tmreader.business.player.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bravadex.tmreader.business.player.history.VoicePlayHistoryDBControl;
import com.bravadex.tmreader.business.player.history.VoicePlayHistoryInfo;
import com.bravadex.tmreader.reader.model.ChapterInfo;
import com.melnetro.android.bookinfo.PayBookInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {

    /**
     * Runs the tasks already queued on the main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The chapters play as a queue; a pause keeps the place, and the next play resumes there. */
    @Test
    public void playsTheChaptersAndResumesWhereThePauseLeftOff() {
        PayBookInfo book = new PayBookInfo();
        book.setBookId("801");
        book.setBookName("Audio Book");
        book.setBookSubtitle("Reader");
        List<ChapterInfo> chapters = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ChapterInfo chapter = new ChapterInfo();
            // Chapter ids 100 to 102 and titles "Chapter 0" to "Chapter 2" line up with list
            // indexes 0 to 2.
            chapter.setChapterId(String.valueOf(100 + i));
            chapter.setTitle("Chapter " + i);
            chapter.setExtra("https://audio.example/801/" + i + ".mp3");
            chapters.add(chapter);
        }
        PlayerManager player = PlayerManager.getInstance();

        player.play(book, chapters, true);
        idle();
        assertTrue(player.isPlaying());
        assertEquals(0, player.getCurrentIndex());
        assertEquals("Chapter 0", player.getCurrentSong().aqK());

        // an index past the end plays the last chapter
        player.setPlayIndex(9);
        idle();
        assertEquals(2, player.getCurrentIndex());

        player.pause();
        assertFalse(player.isPlaying());
        // The history row is read by book id and holds the index the pause left off at.
        VoicePlayHistoryInfo history = VoicePlayHistoryDBControl.getInstance().getByBookId("801");
        assertEquals(2, history.getChapterIndex());
        assertEquals(1, history.getDoneState());

        // After close the manager is no longer active, so the next play starts over with the same
        // book and chapters.
        player.close();
        assertFalse(player.isActive());
        player.play(book, chapters, true);
        idle();
        assertTrue(player.isPlaying());
        // The call is the same as the first play, yet it starts at index 2, taken from the saved
        // history rather than from the start of the list.
        assertEquals(2, player.getCurrentIndex());
        // Closed at the end so the singleton is not left playing for other tests.
        player.close();
    }
}
