/*
 * Stand-in for the lzx MusicLibrary audio player (minified build, called by its short names):
 * an in-process player without sound. See com.lzx.musiclibrary.d.d.
 */
package com.lzx.musiclibrary.aidl.model;

/** One playable item: id, name, artist, url, album name, genre and album. */
public class SongInfo {
    private String songId = "";
    private String songName = "";
    private String artist = "";
    private String songUrl = "";
    private String albumName = "";
    private String genre = "";
    private AlbumInfo albumInfo;

    public void jF(String songId) {
        this.songId = songId;
    }

    public void jG(String songName) {
        this.songName = songName;
    }

    public void jH(String artist) {
        this.artist = artist;
    }

    public void jI(String songUrl) {
        this.songUrl = songUrl;
    }

    public void jJ(String albumName) {
        this.albumName = albumName;
    }

    public void jK(String genre) {
        this.genre = genre;
    }

    public void a(AlbumInfo albumInfo) {
        this.albumInfo = albumInfo;
    }

    public String aqJ() {
        return songId;
    }

    public String aqK() {
        return songName;
    }

    public String aqL() {
        return artist;
    }

    public String aqM() {
        return songUrl;
    }

    public String aqP() {
        return genre;
    }
}
