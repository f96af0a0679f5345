/*
 * Pairs the listening content area's view and presenter: the view side exposes guide display, seek
 * enabling and a guide listener, and the presenter side receives menu toggles, zone moves, seek
 * changes and the seeking state.
 */
package com.bravadex.tmreader.business.voice.readcontent;

import com.bravadex.tmreader.business.voice.base.BasePresenter;
import com.bravadex.tmreader.business.voice.base.VoiceView;

public interface ReaderContentContract {

    interface ContentView extends VoiceView<ContentPresenter> {

        void showGuideIfNeeded();

        void setContentSeekEnable(boolean seekEnable);

        void setGuideStatusListener(VoiceGuideView.GuideStatusListener statusListener);
    }

    interface ContentPresenter extends BasePresenter {

        void toggleMenu();

        void moveByZone(int zone, int progress);

        void seekContentChange(float velocity, float pitch, boolean releaseFinger);

        void setSeeking(boolean seeking);
    }
}
