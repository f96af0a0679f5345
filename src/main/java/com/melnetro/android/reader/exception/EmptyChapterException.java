/*
 * Compose failure raised specifically for a chapter that has no content.
 */
package com.melnetro.android.reader.exception;

/**
 * 空章异常.
 * 
 * 
 */
public class EmptyChapterException extends ComposeException {

    /**
     * 构造函数.
     * 
     * @param message 异常内容
     */
    public EmptyChapterException(String message) {
        super(message);
    }
}
