/*
 * Stand-in for the lzx MusicLibrary audio player (minified build, called by its short names):
 * an in-process player without sound. See com.lzx.musiclibrary.d.d.
 */
package com.lzx.musiclibrary.aidl.model;

/** One playable item, as the app fills it: id, name, subtitle, url, book name, book id, album. */
public class SongInfo {
    private String id = "";
    private String name = "";
    private String subtitle = "";
    private String url = "";
    private String bookName = "";
    private String bookId = "";
    private AlbumInfo albumInfo;

    public void jF(String id) {
        this.id = id;
    }

    public void jG(String name) {
        this.name = name;
    }

    public void jH(String subtitle) {
        this.subtitle = subtitle;
    }

    public void jI(String url) {
        this.url = url;
    }

    public void jJ(String bookName) {
        this.bookName = bookName;
    }

    public void jK(String bookId) {
        this.bookId = bookId;
    }

    public void a(AlbumInfo albumInfo) {
        this.albumInfo = albumInfo;
    }

    public String aqJ() {
        return id;
    }

    public String aqK() {
        return name;
    }

    public String aqL() {
        return subtitle;
    }

    /** The audio url; empty when the song has none. */
    public String aqM() {
        return url;
    }

    public String aqP() {
        return bookId;
    }
}
