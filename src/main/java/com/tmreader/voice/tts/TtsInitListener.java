package com.tmreader.voice.tts;

/**
 * Result of {@link TtsEngine#init}: 0 when the engine is ready, else the engine's init code
 * (StatusCode.InitCode, all negative).
 */
public interface TtsInitListener {
    void onInit(int status);
}
