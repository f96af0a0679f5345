package com.bravadex.android.readsdk.athena;

import com.bravadex.android.readsdk.api.CryptoParams;

/**
 * A chapter handed to the engine as data: its index, title, content (the text or a path/URI to
 * it) and the keys to decrypt it.
 */
public class CachedChapter {

    private int chapterIndex;
    private String title;
    private String content;
    private CryptoParams chapterMark;

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setChapterMark(CryptoParams chapterMark) {
        this.chapterMark = chapterMark;
    }

    public CryptoParams getCryptoParams() {
        return chapterMark;
    }
}
