/*
 * Base checked exception for all reader errors shown here; subclasses pass a message to Exception.
 */
package com.melnetro.android.reader.exception;

/**
 * 阅读器异常.
 * 
 */
public class ReaderException extends Exception {

    /**
     * 生成序列化ID.
     * */
    private static final long serialVersionUID = 1L;

    /**
     * 构造方法.
     * 
     * @param message
     *            异常内容
     */
    public ReaderException(String message) {
        super(message);
    }
}
