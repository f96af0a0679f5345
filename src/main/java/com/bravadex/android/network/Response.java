/*
 * Carries one HTTP reply back from RequestCall: the status code, protocol name, headers, body
 * stream and body length. It also keeps the call that produced it, so readers can reach that
 * call's parser and checker.
 */
package com.bravadex.android.network;

import java.io.InputStream;

/**
 * Description:请求结果对象
 */
public class Response<S, R> {
    /**
     * -1 marks a Response whose code has not been set from a reply yet.
     */
    private int code = -1;
    private String protocol;
    private ResponseHeaders responseHeaders = null;
    private InputStream contentStream;
    /**
     * Copied from OkHttp, so it is -1 when the body length is unknown.
     */
    private long contentLength;
    private RequestCall<S, R> request;

    public Response(RequestCall<S, R> request) {
        this.request = request;
    }

    /**
     * 获取http响应码
     */
    public int getCode() {
        return code;
    }

    /**
     * 设置http响应码
     */
    public void setCode(int code) {
        this.code = code;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public RequestCall<S, R> getRequest() {
        return request;
    }

    /**
     * 获取请求数据流
     */
    public InputStream getContentStream() {
        // The stream may already be wrapped for gzip decoding and can be read only once.
        return contentStream;
    }

    /**
     * 设置请求数据流
     */
    public void setContentStream(InputStream contentStream) {
        this.contentStream = contentStream;
    }

    /**
     * 设置请求长度
     */
    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    /**
     * 获取请求数据长度
     */
    public long getContentLength() {
        return this.contentLength;
    }

    /**
     * 设置请求头
     */
    public void setResponseHeaders(ResponseHeaders responseHeaders) {
        this.responseHeaders = responseHeaders;
    }
}
