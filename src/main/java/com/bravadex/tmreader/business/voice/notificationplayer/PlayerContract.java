/*
 * Splits the notification player into two sides: a view that shows book, chapter, playing and
 * next-button state, and a presenter that receives the button commands. NotificationPlayerView and
 * PlayerController are the two implementations in this code.
 */
package com.bravadex.tmreader.business.voice.notificationplayer;

import android.content.Context;

import com.bravadex.tmreader.business.voice.base.BasePresenter;
import com.bravadex.tmreader.business.voice.base.VoiceView;

public interface PlayerContract {
    interface PlayerView extends VoiceView<PlayerPresenter> {
        void setChapterTitle(CharSequence chapterTitle);

        void setBookInfo(String bookCover, String bookTitle);

        void setShown(boolean shown);

        void setPlaying(boolean playing);

        void setNextEnabled(boolean enabled);

        void release();
    }

    interface PlayerPresenter extends BasePresenter {
        void skipToNext();

        void openReader(Context context);

        void pause();

        void play();

        void stop();
    }
}
