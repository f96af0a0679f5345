/*
 * Receives media button broadcasts and converts four key codes into ClickEvent values posted on
 * the event bus, where InterceptManager turns them into player actions.
 */
package com.bravadex.tmreader.business.voice.tts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.event.bus.EventBusProxy;

/**
 *
 * 类说明：耳机按钮事件接受器
 */
public class MediaKeyReceiver extends BroadcastReceiver {

    @Override	
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        // Any other action is ignored, as is a media button intent that carries no KeyEvent extra.
        if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return;
            }

            // Only key-down is handled, so one press and release posts one event instead of two.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
            	LogUtils.d("MediaKeyReceiver", "onReceive--event.getAction=" + event.getAction());
                // 获取Key事件盘键码
                int keyCode = event.getKeyCode();
                // Key codes other than these four post nothing.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // A dedicated pause key is posted as the play/pause toggle too, so pressing it
                    // while reading is paused resumes playback.
                    case KeyEvent.KEYCODE_MEDIA_PAUSE: {
                    	EventBusProxy.post(ClickEvent.MEDIA_PLAY_PAUSE);
                        break;
                    }
                    case  KeyEvent.KEYCODE_HEADSETHOOK: {
                    	LogUtils.d("MediaKeyReceiver", "KEYCODE_HEADSETHOOK");
                    	EventBusProxy.post(ClickEvent.HEADSETHOOK);
                        break;
                    }
                    case KeyEvent.KEYCODE_MEDIA_NEXT: {
                    	LogUtils.d("MediaKeyReceiver", "KEYCODE_MEDIA_NEXT");
                    	EventBusProxy.post(ClickEvent.MEDIA_NEXT);
                        break;
                    }
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
                    	LogUtils.d("MediaKeyReceiver", "KEYCODE_MEDIA_PREVIOUS");
                    	EventBusProxy.post(ClickEvent.MEDIA_PREVIOUS);
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Consumed by InterceptManager.onEventMainThread, where MEDIA_PLAY_PAUSE and HEADSETHOOK both
     * mean toggle.
     */
    public enum ClickEvent { MEDIA_PLAY_PAUSE,MEDIA_NEXT,MEDIA_PREVIOUS,HEADSETHOOK};
}
