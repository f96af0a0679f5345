/*
 * Turns outside audio events into calls on one InterceptListener. The events are phone call state,
 * audio focus changes, the headphones-unplugged broadcast, and media button presses that
 * MediaKeyReceiver posts on the event bus. start() registers all four sources plus the bus
 * subscription, and stop() undoes each one, so the two must be paired. The noisy receiver is
 * unregistered without a guard, and Context.unregisterReceiver throws IllegalArgumentException for
 * a receiver that is not registered. The ignoreEvents flag silences only the call-state and
 * media-button paths; focus changes and the noisy broadcast still reach the listener.
 */
package com.bravadex.tmreader.business.voice.tts;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bravadex.android.utils.event.Subscribe;
import com.bravadex.android.utils.event.bus.EventBusProxy;
import com.bravadex.android.utils.LogUtils;

/**
 * 此类主要用户负责监听外部播放事件，通知tts引负责相应响应，其中包含监听拨打电话相关事件回调，耳机按键事件回调。
 * 
 */
public class InterceptManager {
	private AudioManager audioManager;
	private InterceptListener listener;
	private PhoneStateListener phoneStateListener;
	private TelephonyManager telephonyManager;
	private  Context mContext;
	private boolean ignoreEvents;

	public InterceptManager(Context context, InterceptListener listener) {
		mContext = context;
		this.listener = listener;
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public void start() {
		registerPhoneListener();
		// 请求焦点
		requestAudioFocus();
		// 注册耳机插拔事件
		registerNoisyReceiver();
		// 注册多媒体按键事件
		registerMediaButton();
		EventBusProxy.register(this);
	}
	
	public void pauseInterception(){
		ignoreEvents = true;
	}
	public void resumeInterception(){
		ignoreEvents = false;
	}


	/**
	 * Receives the ClickEvent values that MediaKeyReceiver posts through EventBusProxy, and turns
	 * each press into at most one listener call.
	 */
	@Subscribe
	public void onEventMainThread(MediaKeyReceiver.ClickEvent clickEvent){
		if(ignoreEvents){
			return;
		}
		
		LogUtils.d("InterceptManager", "onEventMainThread---clickEvent=" + clickEvent);
		switch(clickEvent){
		// The play/pause key and the headset hook both map to a toggle, so a single-button headset
		// can both start and pause reading.
		case MEDIA_PLAY_PAUSE:
		case HEADSETHOOK:
			if(listener != null){
				listener.onTogglePlay();
			}
			break;
		case MEDIA_NEXT:
			if(listener != null){
				listener.next();
			}
			break;
		case MEDIA_PREVIOUS:
			if(listener != null){
				listener.onPrevious();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Mirrors start(). The phone listener and media button steps catch and log their own failures,
	 * but the noisy receiver step does not.
	 */
	public void stop() {
		unregisterPhoneListener();
		abandonAudioFocus();
		unregisterNoisyReceiver();
		unregisterMediaButton();
		EventBusProxy.unregister(this);
	}

	private void registerPhoneListener() {
		// A new listener is created on each call and kept in the field, so unregisterPhoneListener
		// can pass the same instance with LISTEN_NONE.
		phoneStateListener = new PhoneStateListener() {

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				
				if(ignoreEvents){
					return;
				}
				LogUtils.d("InterceptManager",  "onCallStateChanged--STATE=" + state
						+ "incomingNumber=" + incomingNumber);
				// Ringing and off-hook both pause, and idle asks to resume. For example, a ringing
				// call pauses reading and hanging up sends onResumeAfterInterrupt, where the
				// listener decides whether anything was actually interrupted.
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE: {

					if (listener != null) {
						listener.onResumeAfterInterrupt();
					}
					break;
				}
				case TelephonyManager.CALL_STATE_OFFHOOK:
				case TelephonyManager.CALL_STATE_RINGING: {

					if (listener != null) {
						listener.onPauseForInterrupt();
					}

					break;
				}
				}
			}
		};
		// Failures from listen are logged and swallowed, so the remaining start steps still run.
		try {
			telephonyManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		} catch (Exception e) {
			Log.e("InterceptManager", "errore", e);
		}
	}

	private void unregisterPhoneListener() {
		try {
			if (phoneStateListener != null) {
				telephonyManager.listen(phoneStateListener,
						PhoneStateListener.LISTEN_NONE);
			}
		} catch (Exception e) {
			Log.e("InterceptManager", "error", e);
		}
	}

	/**
	 * Public because TtsPlayerManager calls it each time playback status becomes playing. The
	 * grant result is ignored and any Throwable is logged.
	 */
	public void requestAudioFocus() {
		try {
			audioManager.requestAudioFocus(audioFocusListener,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
		} catch (Throwable e) {
			Log.e("InterceptManager", "error", e);
		}
	}

	private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			LogUtils.d("InterceptManager", "onAudioFocusChange---focusChange=" + focusChange);

			// Gain resumes. Each of the three loss kinds pauses, so even a loss that would allow
			// lowering the volume stops reading instead.
			switch (focusChange) {

			case AudioManager.AUDIOFOCUS_GAIN: {

				// resume playback
				if (listener != null) {
					listener.onResumeAfterInterrupt();
				}
				break;
			}
			case AudioManager.AUDIOFOCUS_LOSS: {
				if (listener != null) {
					listener.onPauseForInterrupt();
				}

				break;
			}
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
				if (listener != null) {
					listener.onPauseForInterrupt();
				}
				break;
			}

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:{
				if (listener != null) {
					listener.onPauseForInterrupt();
				}
				break;
			}
			}
		}

	};

	/**
	 * ACTION_AUDIO_BECOMING_NOISY arrives when output is about to move off a private output such
	 * as wired headphones. This path only ever pauses, never resumes.
	 */
	private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.d("InterceptManager",  "onReceive---action=" + intent.getAction());
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY
					.equals(intent.getAction())) {
				if (listener != null) {
					listener.onPauseForInterrupt();
				}

			}
		}
	};

	private void registerNoisyReceiver() {
		IntentFilter filter = new IntentFilter(
				AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		mContext.registerReceiver(noisyReceiver, filter);
	}

	private void unregisterNoisyReceiver() {
		mContext.unregisterReceiver(noisyReceiver);
	}

	/**
	 * The component names MediaKeyReceiver in this package, so media button broadcasts are routed
	 * to it and then reach onEventMainThread through the bus.
	 */
	private void registerMediaButton() {
		try {
			ComponentName component = new ComponentName(mContext.getPackageName(),
					MediaKeyReceiver.class.getName());
			audioManager.registerMediaButtonEventReceiver(component);
		}catch (Exception e) {
			Log.e("InterceptManager", "error", e);
		}
	}

	private void unregisterMediaButton() {
		try {
			ComponentName component = new ComponentName(mContext.getPackageName(),
					MediaKeyReceiver.class.getName());
			audioManager.unregisterMediaButtonEventReceiver(component);
		}catch (Exception e) {
			Log.e("InterceptManager", "error", e);
		}
	}

	private void abandonAudioFocus() {
		if (audioFocusListener != null) {
			audioManager.abandonAudioFocus(audioFocusListener);
		}
	}

	public interface InterceptListener {
		void onTogglePlay();

		void onPauseForInterrupt();

		void onResumeAfterInterrupt();
		
		void onPrevious();
		
		void next();

	}

}
