/*
 * Pairs the player panel's view and presenter: the view receives play state, countdown values and
 * visibility, and the presenter receives the panel's user actions such as play, pause, chapter
 * skip, countdown and exit.
 */
package com.bravadex.tmreader.business.voice.playerpanel;

import com.bravadex.tmreader.business.voice.base.BasePresenter;
import com.bravadex.tmreader.business.voice.base.VoiceView;

public interface PlayerPanelContract {

    interface PanelView extends VoiceView<PanelPresenter>{

        void setPlaying(boolean isPlaying);

        void setCountdown(int countdown,long countdownTime);

        void setPanelVisible(boolean show,boolean scrollHide);
    }

    interface PanelPresenter extends BasePresenter{

        void showCountdownMenu();

        void exitPanel();

        void skipChapter(int type);

        void pause();

        void play();
    }
}
