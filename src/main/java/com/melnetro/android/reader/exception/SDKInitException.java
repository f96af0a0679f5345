package com.melnetro.android.reader.exception;

/**
 * SDK引擎初始化错误异常.
 * 
 */
public class SDKInitException extends ReaderException {

    /**
     * 构造方法.
     * 
     * @param message 异常内容
     */
    public SDKInitException(String message) {
        // Declares no serialVersionUID, so serialization computes one from the class.
        super(message);
    }

}
