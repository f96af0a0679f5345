package com.tmreader.voice.tts;

/**
 * Progress of one {@link TtsEngine#speak} call, reported from the engine's threads.
 */
public interface TtsSpeakListener {
    void onStart();

    void onStop();

    void onPause();

    void onResume();

    void onComplete();

    void onError(int errorCode);
}
