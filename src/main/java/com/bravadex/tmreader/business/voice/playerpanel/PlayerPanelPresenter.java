/*
 * Forwards each player panel action to the voice controller: play and pause become setVoiceStatus
 * codes, chapter skips go to setTimer, the countdown button to refreshCountdown and exit to
 * exitVoiceMode(true).
 */
package com.bravadex.tmreader.business.voice.playerpanel;

import com.bravadex.tmreader.business.voice.VoiceContract;

public class PlayerPanelPresenter implements PlayerPanelContract.PanelPresenter {

    private VoiceContract.VoicePresenter controller;

    /**
     * Until a controller is set, every action does nothing, since each method checks it for null.
     */
    public void setController(VoiceContract.VoicePresenter controller) {
        this.controller = controller;
    }

    @Override
    public void play() {
        if(controller!=null){
            controller.setVoiceStatus(2);
        }
    }

    @Override
    public void pause() {
        if(controller!=null){
            controller.setVoiceStatus(4);
        }
    }

    @Override
    public void skipChapter(int type) {
        if(controller!=null){
            controller.setTimer(type);
        }
    }

    @Override
    public void showCountdownMenu() {
        if(controller!=null){
            controller.refreshCountdown();
        }
    }

    @Override
    public void exitPanel() {
        if(controller!=null){
            controller.exitVoiceMode(true);
        }
    }
}
