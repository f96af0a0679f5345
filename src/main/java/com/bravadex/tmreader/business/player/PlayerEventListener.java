/*
 * Receives the player's callbacks through interface b once PlayerHelper registers it. It writes
 * debug log lines tagged for the start, pause, completion, stop and error events. The loading
 * callback cT does nothing, and a(SongInfo) hands the song to recordPlayback, which reads its
 * chapter id through PlayerUtil.
 */
package com.bravadex.tmreader.business.player;

import com.bravadex.tmreader.business.player.utils.PlayerLog;
import com.bravadex.tmreader.business.player.utils.PlayerUtil;
import com.lzx.musiclibrary.aidl.a.b;
import com.lzx.musiclibrary.aidl.model.SongInfo;
import com.lzx.musiclibrary.d.d;

/**
 * 播放器的事件监听器，统一在{@link PlayerHelper}里面注册。
 */
public class PlayerEventListener implements b {

    @Override
    public void NS() {
        // The song is taken from d.arF().ard() rather than from a parameter, so it is whatever
        // that call returns when NS fires.
        SongInfo song = d.arF().ard();
        final String bookId = PlayerUtil.getBookId2(song);
        PlayerLog.debug("RecordPlayerEventListener", "onPlayerStart");
    }

    @Override
    public void NT() {
        PlayerLog.debug("RecordPlayerEventListener", "onPlayerPause");
    }

    @Override
    public void a(SongInfo info) {
        recordPlayback(info);
    }

    @Override
    public void NU() {
        PlayerLog.debug("RecordPlayerEventListener", "onPlayCompletion");
    }

    @Override
    public void NV() {
        PlayerLog.debug("RecordPlayerEventListener", "onPlayerStop");
    }

    @Override
    public void onError(String errorMsg) {
        PlayerLog.debug("RecordPlayerEventListener", "onError---errorMsg=" + errorMsg);
    }

    @Override
    public void cT(boolean isLoading) {
    }

    private void recordPlayback(final SongInfo song) {
        int chapterId = PlayerUtil.getChapterId2(song);
    }
}
