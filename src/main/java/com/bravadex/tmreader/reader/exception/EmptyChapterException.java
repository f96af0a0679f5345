/*
 * ComposeException subtype carrying a message, so ComposeException and ReaderException handlers
 * receive it.
 */
package com.bravadex.tmreader.reader.exception;

/**
 * 空章节异常
 */
public class EmptyChapterException extends ComposeException {

    public EmptyChapterException(String detailMessage) {
        super(detailMessage);
    }
}
