/*
 * Declares the two halves of the voice chooser: the presenter takes voice picks and speed changes
 * by speed-list index, and the view shows the voice list, a speed bar whose progress is that same
 * index, the theme mode and the playing state.
 */
package com.bravadex.tmreader.business.voice.soundchooser;

import com.bravadex.tmreader.business.voice.base.BasePresenter;
import com.bravadex.tmreader.business.voice.base.VoiceView;

public interface SoundChooserContract {

    interface ChooserPresenter extends BasePresenter {

        void selectVoice(int type, boolean fromUser);

        void refresh();

        void setSpeed(int index);

        void increaseSpeed();

        void decreaseSpeed();
    }


    interface ChooserView extends VoiceView<ChooserPresenter> {

        void setDayMode(boolean dayMode);

        void setSpeedProgress(int index);

        void setVoiceTypes(int[] types);

        void setSpeedOptions(float[] speedOptions);

        void setSelectedVoice(int index, boolean fromUser);

        /**
         * Whether the voice is reading aloud now.
         */
        void setPlaying(boolean playing);

    }
}
