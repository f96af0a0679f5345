/*
 * Collects the URL, method, headers, checker, parser and hooks for one request through chained
 * setters that return this, then build() copies them into a new RequestCall. A single static
 * HttpClientConfig is created when the class loads. It has 20-second connect, write and read
 * timeouts. Every builder that has no client of its own uses it.
 */
package com.bravadex.android.network;

import com.bravadex.android.network.checker.Checker;
import com.bravadex.android.network.listener.ResponseListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Description:请求构造器
 */
public class RequestBuilder<S, R> {
    // 默认http客户端，所有请求公用
    private static final HttpClientConfig defaultClient;

    static {
        // Runs once per class load, so later timeout changes made through the client returned by
        // getClient() affect every request using the default client.
        defaultClient = new HttpClientConfig();
        defaultClient.setConnectTimeout(20 * 1000, TimeUnit.MILLISECONDS);
        defaultClient.setWriteTimeout(20 * 1000, TimeUnit.MILLISECONDS);
        defaultClient.setReadTimeout(20 * 1000, TimeUnit.MILLISECONDS);
    }

    private String mUrl;
    private Object mTag;
    /**
     * S and R flow on to RequestCall, Response and the parser, so the checker and the parser must
     * agree on the result type R.
     */
    private Checker<S, R> checker;
    private ResponseListener preprocessor;
    private RequestBodyFactory<S> bodyProvider;
    private ProgressListener progressListener;
    private ResponseParser<R> parser;
    private ResponseCallback<S, R> callback;
    // 是否是调试模式
    private boolean debug;
    // 请求方法
    private String method = "GET";
    // 请求头
    private Map<String, String> headers = new HashMap<>();
    // http客户端
    private HttpClientConfig client;

    /**
     * 获取http客户端
     */
    public HttpClientConfig getClient() {
        // Falls back to the shared default without storing it; build() is what stores it.
        if (null == client) {
            return defaultClient;
        }
        return client;
    }

    /**
     * Returns the live map, so callers add headers by changing it, and RequestCall keeps this same
     * map object.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * 获取请求方法
     */
    public String getRequestMethod() {
        return method;
    }

    /**
     * 设置请求方法
     */
    public RequestBuilder<S, R> setRequestMethod(String method) {
        // RequestCall compares the name exactly against upper-case names such as POST, so the case
        // matters; the default is GET.
        this.method = method;
        return this;
    }

    /**
     * 获取请求标签
     */
    public Object getTag() {
        return mTag;
    }

    /**
     * 获取请求url
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * 设置请求URL
     */
    public RequestBuilder<S, R> setUrl(String url) {
        this.mUrl = url;
        return this;
    }

    /**
     * 获取请求检查器
     */
    public Checker<S, R> getChecker() {
        return checker;
    }

    /**
     * 设置请求检查器
     */
    public RequestBuilder<S, R> setChecker(Checker<S, R> checker) {
        this.checker = checker;
        return this;
    }

    /**
     * 获取请求回调
     */
    public ResponseCallback<S, R> getCallback() {
        return callback;
    }

    /**
     * 获取请求预处理器
     */
    public ResponseListener getPreprocessor() {
        return preprocessor;
    }

    /**
     * 设置请求预处理器
     */
    public RequestBuilder<S, R> setPreprocessor(ResponseListener preprocessor) {
        this.preprocessor = preprocessor;
        return this;
    }

    /**
     * 获取请求Body
     */
    public RequestBodyFactory<S> getBodyProvider() {
        return bodyProvider;
    }

    /**
     * 设置请求Body
     */
    public RequestBuilder<S, R> setBodyProvider(RequestBodyFactory<S> bodyProvider) {
        this.bodyProvider = bodyProvider;
        return this;
    }

    /**
     * 获取请求解析器
     */
    public ResponseParser<R> getParser() {
        return parser;
    }

    /**
     * 设置请求解析器
     */
    public RequestBuilder<S, R> setParser(ResponseParser<R> parser) {
        this.parser = parser;
        return this;
    }

    /**
     * 获取进度监听器
     */
    public ProgressListener getProgressListener() {
        return progressListener;
    }

    /**
     * 设置是否调试
     */
    public RequestBuilder<S, R> setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /**
     * 是否调试
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * 创建一个请求
     */
    public RequestCall<S, R> build() {
        // Storing the default here means the new RequestCall always reads a non-null client.
        if (client == null) {
            client = defaultClient;
        }
        // Each call makes a new RequestCall, but they all share this builder's header map and
        // listener objects.
        return new RequestCall<>(this);
    }

}
