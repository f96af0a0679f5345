/*
 * Reader exception carrying only a detail message; any ReaderException handler catches it.
 */
package com.bravadex.tmreader.reader.exception;

/**
 * SDK初始化异常
 */
public class SDKInitException extends ReaderException {

    public SDKInitException(String detailMessage) {
        super(detailMessage);
    }
}
