/*
 * Turns notification button commands into calls on the VoicePresenter given to attachPresenter,
 * and opens ReaderActivity for the jump action.
 */
package com.bravadex.tmreader.business.voice.notificationplayer;

import android.content.Context;
import android.content.Intent;

import com.bravadex.tmreader.business.voice.VoiceContract;
import com.bravadex.tmreader.reader.activity.ReaderActivity;

public class PlayerController implements PlayerContract.PlayerPresenter {

    private VoiceContract.VoicePresenter presenter;

    /**
     * Must be called before any command, because the command methods use the presenter without a
     * null check.
     */
    public void attachPresenter(VoiceContract.VoicePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void play() {
        presenter.setVoiceStatus(2);
    }

    @Override
    public void pause() {
        presenter.setVoiceStatus(4);
    }

    @Override
    public void stop() {
        presenter.exitVoiceMode(true);
    }

    @Override
    public void skipToNext() {
        // Next goes through setTimer rather than setVoiceStatus.
        presenter.setTimer(4);
    }


    @Override
    public void openReader(Context context) {
        if (context != null) {
            // The action string matches the notification's jump action. NEW_TASK is needed because
            // the receiver passes the application context, not an activity, and SINGLE_TOP reuses
            // a reader that is already on top.
            Intent intent = new Intent("com.melnetro.android.controller.intent.action.VOICE_JUMPTO");
            intent.setClass(context, ReaderActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }
}
