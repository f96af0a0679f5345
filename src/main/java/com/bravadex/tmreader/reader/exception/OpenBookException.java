/*
 * Checked reader exception carrying only a detail message; its serialVersionUID value equals
 * BookEmptyException's and BookFormatException's.
 */
package com.bravadex.tmreader.reader.exception;

/**
 * 打开书异常
 */
public class OpenBookException extends ReaderException {

    /** @serial */
    private static final long serialVersionUID = -4693742977168985087L;

    public OpenBookException(String detailMessage) {
        super(detailMessage);
    }
}
