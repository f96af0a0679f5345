/*
 * Stand-in for the lzx MusicLibrary audio player (minified build, called by its short names):
 * an in-process player without sound. See com.lzx.musiclibrary.d.d.
 */
package com.lzx.musiclibrary;

/** Told when the player service is connected and ready (onInitSuccess). */
public interface a_2 {
    void Ot();
}
