package com.bravadex.android.readsdk.api;

/**
 * Listener for reader settings updates.
 */
public interface SettingsListener {
    /**
     * Called when the settings are applied.
     *
     * @param settings applied settings.
     */
    void onSettingsChanged(ReaderSettings2 settings);
}
