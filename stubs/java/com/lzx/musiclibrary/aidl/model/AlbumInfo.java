/*
 * Stand-in for the lzx MusicLibrary audio player (minified build, called by its short names):
 * an in-process player without sound. See com.lzx.musiclibrary.d.d.
 */
package com.lzx.musiclibrary.aidl.model;

/** Album of a song: its name and cover. Nothing in the stand-in reads them. */
public class AlbumInfo {

    public void jD(String albumName) {
    }

    public void jE(String albumCover) {
    }
}
