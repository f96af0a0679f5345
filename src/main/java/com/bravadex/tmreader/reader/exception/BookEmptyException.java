/*
 * Checked reader exception carrying only a detail message; catchable as ReaderException alongside
 * the other reader errors.
 */
package com.bravadex.tmreader.reader.exception;

/**
 * 书籍有错异常,如乱码,空内容，文件不存在等
 */
public class BookEmptyException extends ReaderException {

    /** @serial */
    private static final long serialVersionUID = -4693742977168985087L;

    public BookEmptyException(String detailMessage) {
        super(detailMessage);
    }
}
