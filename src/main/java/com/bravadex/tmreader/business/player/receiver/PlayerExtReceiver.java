/*
 * Handles the system's audio-becoming-noisy broadcast: when d.isPlaying() reports true, it calls
 * d.arF().aqU(). register creates one shared receiver lazily in a static field and registers it
 * with the given context for that single action.
 */
package com.bravadex.tmreader.business.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.lzx.musiclibrary.d.d;

public class PlayerExtReceiver extends BroadcastReceiver {
    private static PlayerExtReceiver instance;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both the filter and this check limit handling to the noisy event.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) { //noisy
            if (d.isPlaying()) {
                d.arF().aqU();
            }
        }
    }

    public static void register(Context context) {
        if (instance == null) {
            instance = new PlayerExtReceiver();
        }
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        context.registerReceiver(instance, intentFilter);
    }
}
