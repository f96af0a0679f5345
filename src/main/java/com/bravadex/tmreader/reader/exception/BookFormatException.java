/*
 * Checked reader exception carrying only a detail message; its serialVersionUID value equals
 * BookEmptyException's.
 */
package com.bravadex.tmreader.reader.exception;

/**
 * 书籍有错异常,如乱码,空内容等
 */
public class BookFormatException extends ReaderException {

    /** @serial */
    private static final long serialVersionUID = -4693742977168985087L;

    public BookFormatException(String detailMessage) {
        super(detailMessage);
    }
}
