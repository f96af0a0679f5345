/*
 * Stand-in for the lzx MusicLibrary audio player (minified build, called by its short names):
 * an in-process player without sound. See com.lzx.musiclibrary.d.d.
 */
package com.lzx.musiclibrary.aidl.a;

import com.lzx.musiclibrary.aidl.model.SongInfo;

/** Player events. */
public interface b {
    /** onMusicSwitch: another song became current. */
    void a(SongInfo songInfo);

    /** onPlayerStart */
    void NS();

    /** onPlayerPause */
    void NT();

    /** onPlayCompletion */
    void NU();

    /** onPlayerStop */
    void NV();

    void onError(String errorMsg);

    /** onAsyncLoading: false while the song loads, true once it has loaded. */
    void cT(boolean isFinishLoading);
}
