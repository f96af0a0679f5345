/*
 * Immutable pair of a phrase's content and its note, both fixed at construction and read only
 * through getters.
 */
package com.bravadex.tmreader.reader.frontispiece.content;

/**
 * 金句数据
 */
public class GoldenPhraseData {

    private final String content;
    private final String note; //注释

    public GoldenPhraseData(String content, String note) {
        this.content = content;
        this.note = note;
    }

    public String getContent() {
        return content;
    }

    public String getNote() {
        return note;
    }
}
