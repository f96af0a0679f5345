/*
 * Immutable book details (id, name, author, cover URL and whether the cover comes from the
 * network) that ShareData collects and the share board receives via setBooks.
 */
package com.bravadex.android.service.share;

public class ShareBookInfo {
    private final String id;
    private final String name;
    private final String author;
    // 封面地址
    private final String coverUrl;
    // 封面是否来自于网络
    private final boolean coverFromNet;

    public ShareBookInfo(String id, String name, String author, String coverUrl, boolean coverFromNet) {
        this.id = id;
        this.name = name;
        this.author = author;
        this.coverUrl = coverUrl;
        this.coverFromNet = coverFromNet;
    }


    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public boolean isCoverFromNet() {
        return coverFromNet;
    }
}
