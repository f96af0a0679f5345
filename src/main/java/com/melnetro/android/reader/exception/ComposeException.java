/*
 * Reader exception for failures while composing content; it is extended for empty chapters.
 */
package com.melnetro.android.reader.exception;

/**
 * Compose过程异常.
 * 
 * 
 */
public class ComposeException extends ReaderException {

    /**
     * 构造方法.
     * 
     * @param message
     *            异常内容
     */
    public ComposeException(String message) {
        super(message);
    }

}
