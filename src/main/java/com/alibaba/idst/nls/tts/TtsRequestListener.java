package com.alibaba.idst.nls.tts;

/**
 * In TtsRequest, pause, resume and stop callbacks run on the caller's thread, after the playback
 * state has changed.
 */
public interface TtsRequestListener {
    /**
     * called immediately before tts speaking  
     */
    public void onTtsSpeakingStart();
    /**
     * called immediately after tts speaking paused  
     */
    public void onTtsSpeakingPaused();
    /**
     * called immediately after tts speaking resumed  
     */
    public void onTtsSpeakingResumed();
    /**
     * called immediately before tts speaking stoped  
     */
    public void onTtsSpeakingStoped();
    /**
     * called immediately after tts speaking finished  
     */
    public void onTtsSpeakingFinished();
    /**
     * called when tts speaking error  
     * 
     * @param errCodeCode the error code
     */
    public void onTtsSpeakingError(int errCodeCode);
}
