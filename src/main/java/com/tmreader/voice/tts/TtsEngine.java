package com.tmreader.voice.tts;

import android.content.Context;

/**
 * Offline speech engine used by the voice reading mode.
 */
public interface TtsEngine {

    void setConfig(TtsEngineConfig config);

    /**
     * Starts the engine asynchronously; the result reaches {@link TtsInitListener#onInit}.
     */
    void init(Context context, TtsInitListener listener);

    boolean isAvailable();

    /**
     * @return 0 when speaking started, else an error code
     */
    int speak(String text, TtsSpeakListener listener);

    void pause();

    void resume();

    void stop();

    void release(Context context);

    void setVoiceParams(TtsVoiceParams params);
}
