/*
 * Holds the chosen voice type and reading speed, reads both from VoicePreferences when built and
 * writes them back on each change. Every change goes through updateState. It passes the voice,
 * speed and a fromUser flag to the player once setPlayer has supplied one, then marks the matching
 * list position in the view. Speeds are exchanged with the view as indexes into speedOptions, and
 * getCurrentIndex and setSpeed convert between index and value.
 */
package com.bravadex.tmreader.business.voice.soundchooser;

import com.bravadex.tmreader.business.voice.VoiceContract;
import com.bravadex.tmreader.business.voice.core.VoicePreferences;
import com.bravadex.tmreader.business.voice.core.VoiceStatistics;

public class SoundChooserPresenter implements SoundChooserContract.ChooserPresenter {

    private SoundChooserContract.ChooserView view;
    private VoiceContract.VoicePresenter player;
    private int voiceType;
    private int[] voiceTypes = VoiceTypes.voiceTypes;
    private float speed = 1;
    private float[] speedOptions = VoiceTypes.speedOptions;

    public SoundChooserPresenter(SoundChooserContract.ChooserView view) {
        this.view = view;
        initData();
    }

    public void setPlayer(VoiceContract.VoicePresenter player) {
        this.player = player;
        updateState(false);
    }

    private void initData() {
        voiceType = VoicePreferences.getVoiceType();
        speed = validateSpeed(VoicePreferences.getSpeed());
        view.setSpeedOptions(speedOptions);
        view.setVoiceTypes(voiceTypes);
        updateState(false);
    }

    /**
     * Keeps a stored speed only if it exactly equals one of speedOptions, and otherwise falls back
     * to 1. For example, a stored 1.5 becomes 1 and a stored 1.3 stays 1.3.
     */
    private float validateSpeed(float speed) {
        float result = 1;
        for (int i = 0; i < speedOptions.length; i++) {
            if (Float.compare(speed, speedOptions[i]) == 0) {
                result = speed;
            }
        }
        return result;
    }

    private void syncSpeedProgress() {
        int currentIndex = getCurrentIndex();
        view.setSpeedProgress(currentIndex);
    }

    private int getCurrentIndex() {
        for (int i = 0; i < speedOptions.length; i++) {
            if (Float.compare(speedOptions[i], speed) == 0) {
                return i;
            }
        }
        // A speed that matches no option maps to index 3, which holds 1.0 in speedOptions, the
        // same value validateSpeed falls back to.
        return 3;
    }


    @Override
    public void refresh() {
        syncSpeedProgress();
        updateVoiceSelection(false);
    }

    @Override
    public void selectVoice(int type, boolean fromUser) {
        // The view passes the clicked item's current selected flag here, so a click on the voice
        // that is already selected returns without reporting or saving anything.
        if (fromUser) {
            return;
        }
        VoiceStatistics.reportChooseAnnouncer(type);
        voiceType = type;
        VoicePreferences.setVoiceType(type);
        updateState(fromUser);
    }

    @Override
    public void setSpeed(int index) {
        if (index < 0 || index >= speedOptions.length) {
            return;
        }
        speed = speedOptions[index];
        VoiceStatistics.reportChooseSpeed(speed + "");
        VoicePreferences.setSpeed(speed);
        updateState(true);
    }

    @Override
    public void increaseSpeed() {
        // At either end of speedOptions the new index is out of range, so setSpeed ignores it and
        // the resync leaves the bar where it was.
        setSpeed(getCurrentIndex() + 1);
        syncSpeedProgress();
    }

    @Override
    public void decreaseSpeed() {
        setSpeed(getCurrentIndex() - 1);
        syncSpeedProgress();
    }

    private void updateState(boolean fromUser) {
        if (player != null) {
            player.setSpeakerParams(voiceType, fromUser, speed, "");
        }
        updateVoiceSelection(fromUser);
    }

    private void updateVoiceSelection(boolean fromUser) {
        for (int i = 0, typesLength = voiceTypes.length; i < typesLength; i++) {
            int type = voiceTypes[i];
            if (type == voiceType) {
                view.setSelectedVoice(i, fromUser);
                break;
            }
        }
    }


}
