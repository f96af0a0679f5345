/*
 * Relays content-area gestures to the voice controller: seek changes go to setSpeedAndPitch, zone
 * moves to setHighlightRange, the menu toggle to startVoicePlayback and the seeking flag to
 * onTtsReady.
 */
package com.bravadex.tmreader.business.voice.readcontent;

import android.util.Log;

import com.bravadex.tmreader.business.voice.VoiceContract;

public class ReaderContentPresenter implements ReaderContentContract.ContentPresenter{

    private VoiceContract.VoicePresenter controller;

    /**
     * Must be called before any other method, because none of them checks controller for null and
     * an unset controller throws NullPointerException.
     */
    public void setController(VoiceContract.VoicePresenter controller){
        this.controller=controller;
    }

    @Override
    public void seekContentChange(float velocity, float pitch, boolean releaseFinger) {
        Log.e("ReaderContentPresenter","seekContentChange posY["+pitch+"]releaseFinger["+releaseFinger+"]");
        controller.setSpeedAndPitch(velocity,pitch,releaseFinger);
    }

    @Override
    public void moveByZone(int zone, int progress) {
        controller.setHighlightRange(zone,progress);
    }

    @Override
    public void toggleMenu() {
        controller.startVoicePlayback();
    }

    @Override
    public void setSeeking(boolean seeking) {
        controller.onTtsReady(seeking);
    }
}
