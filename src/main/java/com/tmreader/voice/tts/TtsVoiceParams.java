package com.tmreader.voice.tts;

/**
 * Voice of the speech: the voice type (VoiceTypes 0-3) and the speed scale (1.0 is normal).
 */
public class TtsVoiceParams {
    private float speed = 1f;
    private int voiceType = 1;

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getVoiceType() {
        return voiceType;
    }

    public void setVoiceType(int voiceType) {
        this.voiceType = voiceType;
    }
}
