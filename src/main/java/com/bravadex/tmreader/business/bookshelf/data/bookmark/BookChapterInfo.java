/*
 * Immutable holder pairing a book ID with one chapter's name and ID; the constructor sets the
 * values once and they are only read afterward. getLastContent hands back the same third
 * constructor argument that getChapterId returns.
 */
package com.bravadex.tmreader.business.bookshelf.data.bookmark;

/**
 * 书籍章节信息。
 */
public class BookChapterInfo {

    /**
     * 书籍ID。
     */
    private final String bookId;

    /**
     * 书籍章节名称。
     */
    private final String chapterName;

    /**
     * 书籍章节ID。
     */
    private final String chapterId;

    public BookChapterInfo(String bookId, String bookChapterName, String bookChapterId) {
        this.bookId = bookId;
        this.chapterName = bookChapterName;
        this.chapterId = bookChapterId;
    }

    public String getBookId() {
        return bookId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getChapterId() {
        return chapterId;
    }

    /**
     * The reader posts the last read text in the third constructor argument.
     */
    public String getLastContent() {
        return chapterId;
    }
}
