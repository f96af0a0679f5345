/*
 * Callback interface with a single method that receives a float volume value.
 */
package com.bravadex.tmreader.business.player.listener;

public interface VolumeListener {

    void setVolume(float volume);
}
