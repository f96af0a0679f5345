package com.bravadex.android.readsdk.api;

public class BookInfo {
    private String title;
    private String author;
    private String publisher;
    private String translator;
    /**
     * Stored as text; no date format is imposed here.
     */
    private String pubTime;
    private String isbn;
    private String copyRightNotice;
    private String sourceUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getTranslator() {
        return translator;
    }

    public void setTranslator(String translator) {
        this.translator = translator;
    }

    public String getPubTime() {
        return pubTime;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getCopyRightNotice() {
        return copyRightNotice;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }
}
