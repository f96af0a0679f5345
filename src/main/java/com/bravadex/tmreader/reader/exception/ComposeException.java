/*
 * Reader exception for compose failures; catching it also catches EmptyChapterException.
 */
package com.bravadex.tmreader.reader.exception;

/**
 * 排版异常
 */
public class ComposeException extends ReaderException {

    public ComposeException(String detailMessage) {
        super(detailMessage);
    }
}
