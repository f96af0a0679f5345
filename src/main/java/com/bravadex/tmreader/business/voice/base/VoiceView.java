package com.bravadex.tmreader.business.voice.base;

/**
 * Base view interface for TTS views.
 */
public interface VoiceView<P extends BasePresenter> {

    /**
     * Sets the theme/style mode for the view.
     */
    void setTheme(int mode);

    /**
     * Binds the presenter for interaction.
     */
    void setPresenter(P presenter);
}
