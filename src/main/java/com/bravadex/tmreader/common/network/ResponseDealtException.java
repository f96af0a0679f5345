/*
 * Thrown by BusinessErrorChecker when a response's status was already acted on by the parser.
 */
package com.bravadex.tmreader.common.network;

/**
 * 后台响应码已经被统一处理的异常.
 */
public class ResponseDealtException extends TBBusinessException {

    public ResponseDealtException(String status, String message) {
        super(status, message);
    }
}
