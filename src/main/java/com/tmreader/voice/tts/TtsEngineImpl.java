/*
 * Wraps the idst TTS client in the calls needed to read text aloud. setConfig must come before
 * init, which sets the client's data paths and reports back asynchronously. The engine counts as
 * available only once its init succeeded and a task was created. speak, pause, resume and stop do
 * nothing while it is unavailable, and speak then returns an error. After stop, the next speak
 * makes a new task and applies the voice settings again. release destroys the client, and a later
 * init builds a new one.
 */
package com.tmreader.voice.tts;

import android.content.Context;

import com.alibaba.idst.nls.tts.InitTtsListener;
import com.alibaba.idst.nls.tts.StatusCode;
import com.alibaba.idst.nls.tts.TtsClient;
import com.alibaba.idst.nls.tts.TtsRequest;
import com.alibaba.idst.nls.tts.TtsRequestListener;

/**
 * {@link TtsEngine} over the idst client: the client's engine loads the data from the config's
 * download dir, a task is created once it is ready, and each speak call plays on its request.
 */
public class TtsEngineImpl implements TtsEngine {

    /** Indexed by voice type (VoiceTypes 0-3). */
    private static final TtsRequest.VOICE[] VOICES = {
            TtsRequest.VOICE.VOICE_NAME_XIAOGANG, TtsRequest.VOICE.VOICE_NAME_XIAOYUN,
            TtsRequest.VOICE.VOICE_NAME_BYN, TtsRequest.VOICE.VOICE_NAME_XIAOKUBAO};

    /**
     * The default config has no data directories and debug off.
     */
    private TtsEngineConfig config = new TtsEngineConfig();
    private TtsClient client;
    /**
     * Written in the init callback and read by every call, so it is volatile.
     */
    private volatile boolean available;
    private TtsVoiceParams voiceParams = new TtsVoiceParams();
    /** stop() releases the engine's task; the next speak needs a new one. */
    private boolean taskReleased;

    @Override
    public void setConfig(TtsEngineConfig config) {
        this.config = config;
    }

    @Override
    public void init(Context context, final TtsInitListener listener) {
        TtsClient.setDebugFlag(config.isDebug());
        client = new TtsClient(context);
        // Lets the callback check whether this client is still the current one; release sets the
        // field to null, and a second init replaces it.
        final TtsClient created = client;
        client.setConfigPath(config.getDownloadDir());
        client.setBackUpDataPath(config.getBackupDir());
        // The app holds no licence id and key for the engine; the engine's own check decides.
        client.initClient(null, null, new InitTtsListener() {
            @Override
            public void onInitFinished(int result) {
                // The engine was released (or replaced) before its init reported back.
                if (client != created) {
                    return;
                }
                // A ready engine that can't make a task is not usable either.
                if (result == StatusCode.InitCode.SUCCESS && !created.createTask()) {
                    // Turns success into an init failure code, so the listener and the available
                    // flag both treat the engine as unusable.
                    result = StatusCode.InitCode.CONFIGISNULL;
                }
                available = result == StatusCode.InitCode.SUCCESS;
                if (available) {
                    // The stored voice settings reach the request only once a task exists.
                    applyVoiceParams();
                }
                if (listener != null) {
                    listener.onInit(result);
                }
            }
        });
    }

    @Override
    public boolean isAvailable() {
        return available && client != null;
    }

    @Override
    public int speak(String text, final TtsSpeakListener listener) {
        TtsRequest request = getRequest();
        if (request == null) {
            // Returns at once while unavailable, and the speak listener gets no callback.
            return StatusCode.PlayCode.ANY_ERROR;
        }
        if (taskReleased) {
            // stop released the old task; if a new one can't be made, the call fails and
            // taskReleased stays true, so the next speak tries again.
            if (!client.createTask()) {
                return StatusCode.PlayCode.ANY_ERROR;
            }
            taskReleased = false;
            // The new task gets the stored voice and speed again.
            applyVoiceParams();
        }
        // The speak listener is called without a null check, so callers must pass one. Each engine
        // callback maps to one listener method.
        return request.startTtsSpeaking(text, TtsRequest.METHOD.TTS_HTS, new TtsRequestListener() {
            @Override
            public void onTtsSpeakingStart() {
                listener.onStart();
            }

            @Override
            public void onTtsSpeakingPaused() {
                listener.onPause();
            }

            @Override
            public void onTtsSpeakingResumed() {
                listener.onResume();
            }

            @Override
            public void onTtsSpeakingStoped() {
                listener.onStop();
            }

            @Override
            public void onTtsSpeakingFinished() {
                listener.onComplete();
            }

            @Override
            public void onTtsSpeakingError(int errCodeCode) {
                listener.onError(errCodeCode);
            }
        });
    }

    @Override
    public void pause() {
        TtsRequest request = getRequest();
        if (request != null) {
            request.pauseTtsSpeaking();
        }
    }

    @Override
    public void resume() {
        TtsRequest request = getRequest();
        if (request != null) {
            request.resumeTtsSpeaking();
        }
    }

    @Override
    public void stop() {
        TtsRequest request = getRequest();
        if (request != null) {
            request.stopTtsSpeaking();
            // Set only when a request existed, so a stop while unavailable leaves the task state
            // alone.
            taskReleased = true;
        }
    }

    @Override
    public void release(Context context) {
        // Cleared first, so isAvailable is false at once. An init callback that is still pending
        // then sees another client and returns.
        available = false;
        if (client != null) {
            client.destroy();
            client = null;
        }
    }

    @Override
    public void setVoiceParams(TtsVoiceParams params) {
        // Stored even before init; the init callback applies it once the task is ready.
        voiceParams = params;
        if (isAvailable()) {
            applyVoiceParams();
        }
    }

    private void applyVoiceParams() {
        TtsRequest request = client.getTtsRequest();
        int type = voiceParams.getVoiceType();
        // A type outside 0-3 leaves the current voice as it is (type 1 picks VOICES[1], type 4
        // changes nothing). The speed is always applied.
        if (type >= 0 && type < VOICES.length) {
            request.setVoice(VOICES[type]);
        }
        request.setSpeechRate(voiceParams.getSpeed());
    }

    private TtsRequest getRequest() {
        return isAvailable() ? client.getTtsRequest() : null;
    }
}
