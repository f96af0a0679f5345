/*
 * Holds a call's status code and message; the chapter loader treats only code 200 as a successful
 * download.
 */
package com.bravadex.tmreader.reader.book.provider.bean;

/**
 * api返回的结果bean类
 */
public class ApiResult {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
