/*
 * Interface that drives playback: play, pause, stop, skip, a speed change, a seek to a progress
 * value and teardown.
 */
package com.bravadex.tmreader.business.player.listener;

/**
 * 播放控制接口
 */
public interface PlaybackListener {

    /**
     * 播放
     */
    void onPlay();

    /**
     * 暂停
     */
    void onPause();

    void onStop();

    void onSkip();

    void setSpeed(float speed);

    void seekTo(int progress);

    void onDestroy();
}
