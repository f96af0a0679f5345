/*
 * Plays a raw resource once through a MediaPlayer and releases the player when playback completes.
 */
package com.bravadex.android.barcode.audio;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays a short raw sound once.
 */
public final class SoundPlayer {

    public static void play(Context context, int rawResId) {
        MediaPlayer player = MediaPlayer.create(context.getApplicationContext(), rawResId);
        // MediaPlayer.create returns null when the resource cannot be prepared, and then nothing
        // plays.
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }
}
