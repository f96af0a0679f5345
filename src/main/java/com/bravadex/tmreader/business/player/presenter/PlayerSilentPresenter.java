/*
 * Keeps the player activity, its data controller and a volume listener given at construction, and
 * implements FinishListener so it can be registered for finish callbacks.
 */
package com.bravadex.tmreader.business.player.presenter;

import com.bravadex.tmreader.business.player.PlayerActivity;
import com.bravadex.tmreader.business.player.PlayerDataController;
import com.bravadex.tmreader.business.player.listener.FinishListener;
import com.bravadex.tmreader.business.player.listener.VolumeListener;

public class PlayerSilentPresenter implements FinishListener {
    private PlayerActivity activity;
    private PlayerDataController playerData;
    private VolumeListener progressView;

    /**
     * All three references are stored as given, without null checks.
     */
    public PlayerSilentPresenter(PlayerActivity activity,
                                 PlayerDataController playerData,
                                 VolumeListener progressView) {
        this.activity = activity;
        this.playerData = playerData;
        this.progressView = progressView;
    }

    @Override
    public void onFinished() {

    }
}
