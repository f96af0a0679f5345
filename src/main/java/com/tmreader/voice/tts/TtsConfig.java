package com.tmreader.voice.tts;

/**
 * Voice parameters as the sound chooser names them: the acoustic model is the voice type.
 */
public class TtsConfig extends TtsVoiceParams {

    public void setAcousticModel(int acousticModel) {
        setVoiceType(acousticModel);
    }
}
