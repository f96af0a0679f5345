/*
 * Runs one HTTP request synchronously with OkHttp and wraps the reply. The constructor copies a
 * RequestBuilder's fields. execute then builds an OkHttp Request: it calls the preprocessor, adds
 * headers, and asks the body factory for a body when the method needs one. It runs the request on
 * the configured client and fills a Response with the body stream, length, headers, status and
 * protocol. executeForData then hands that Response to a ResponseReader, which checks and parses
 * it into an R.
 */
package com.bravadex.android.network;

import com.bravadex.android.network.checker.CheckException;
import com.bravadex.android.network.checker.Checker;
import com.bravadex.android.network.listener.ResponseListener;
import com.bravadex.android.network.log.LogUtils;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Description: 请求 http,url 相关属性和数据保存在 RequestBuilder
 */
public class RequestCall<S, R> {
    private static String TAG = LogUtils.buildTag("Request");
    // 请求标识
    private Object mTag;
    // 请求URL
    private String mUrl;
    // 请求检查
    private Checker<S, R> checker;
    // 请求预处理器
    private ResponseListener preprocessor;
    // 请求回调
    private ResponseCallback<S, R> callback;
    // 请求Body提供者
    private RequestBodyFactory<S> bodyProvider;
    // 结果解析器
    private ResponseParser<R> parser;
    // 进度监听
    private ProgressListener progressListener;
    // 请求头
    private Map<String, String> headers = new HashMap<>();
    // 是否是调试模式
    private boolean debug;
    // 请求方法
    private String method;
    // http客户端
    private HttpClientConfig client;
    /**
     * Created fresh for each call, so values stored in it are not seen by other RequestCall
     * objects.
     */
    private NetworkSession session = new NetworkSession();

    public RequestCall(RequestBuilder<S, R> requestBuilder) {
        // Without a builder tag the call itself becomes the OkHttp tag, giving each request a
        // distinct one.
        this.mTag = requestBuilder.getTag() != null ? requestBuilder.getTag() : this;
        this.mUrl = requestBuilder.getUrl();
        this.preprocessor = requestBuilder.getPreprocessor();
        this.checker = requestBuilder.getChecker();
        this.callback = requestBuilder.getCallback();
        this.bodyProvider = requestBuilder.getBodyProvider();
        this.parser = requestBuilder.getParser();
        this.progressListener = requestBuilder.getProgressListener();
        this.debug = requestBuilder.isDebug();
        this.method = requestBuilder.getRequestMethod();
        // Shares the builder's map rather than copying it, so later edits made on the builder
        // change this call's headers.
        this.headers = requestBuilder.getHeaders();
        this.client = requestBuilder.getClient();
    }


    /**
     * 是否调试
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * 获取进度监听器
     */
    public ProgressListener getProgressListener() {
        return this.progressListener;
    }

    /**
     * 获取请求检查器
     */
    public Checker<S, R> getChecker() {
        return checker;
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
     * 获取请求Body
     */
    public RequestBodyFactory<S> getBodyProvider() {
        return bodyProvider;
    }

    /**
     * 获取请求解析器
     */
    public ResponseParser<R> getParser() {
        return parser;
    }

    public String getUrl() {
        return mUrl;
    }

    public NetworkSession getSession() {
        return session;
    }

    /**
     * 构建okhttp请求
     */
    private Request buildRequest() throws IOException {
        // A URL failing this check stops the request before the preprocessor runs.
        if (StringUtils.isEmpty(mUrl)) {
            throw new IOException("url is empty!");
        }
        if (debug) {
            LogUtils.verbose(TAG, "===request url===" + mUrl + "==method==" + method);
        }
        // 构造请求之前
        ResponseListener preprocessor = getPreprocessor();
        // The preprocessor runs before createBody, so anything it sets on this call is in place
        // when the body factory's prepare runs.
        if (preprocessor != null) preprocessor.onResponse(this);

        Request.Builder builder = new Request.Builder();
        builder.tag(mTag).url(mUrl);

        // Names are compared exactly. POST, PUT, DELETE, PATCH and OPTIONS need a body factory,
        // while GET and HEAD send no body. A name matching none of these adds no headers and
        // leaves the OkHttp builder's default method with only the tag and URL set.
        if (StringUtils.equals(method, "POST")) {
            addHeaders(builder, headers);
            builder.post(getBodyProvider().createBody(this));
        } else if (StringUtils.equals(method, "GET")) {
            addHeaders(builder, headers);
            builder.get();
        } else if (StringUtils.equals(method, "PUT")) {
            addHeaders(builder, headers);
            builder.put(getBodyProvider().createBody(this));
        } else if (StringUtils.equals(method, "DELETE")) {
            addHeaders(builder, headers);
            builder.delete(getBodyProvider().createBody(this));
        } else if (StringUtils.equals(method, "HEAD")) {
            addHeaders(builder, headers);
            builder.head();
        } else if (StringUtils.equals(method, "PATCH")) {
            addHeaders(builder, headers);
            builder.patch(getBodyProvider().createBody(this));
        } else if (StringUtils.equals(method, "OPTIONS")) {
            addHeaders(builder, headers);
            builder.method("OPTIONS", getBodyProvider().createBody(this));
        }
        return builder.build();
    }

    /**
     * 执行同步请求
     */
    public Response<S, R> execute() throws IOException {
        com.squareup.okhttp.Call eCall = null;
        try {
            // buildRequest runs inside the try, so its failures take the same cancel or wrap path
            // as network errors.
            eCall = client.getClient().newCall(buildRequest());
            com.squareup.okhttp.Response okhttpResponse = eCall.execute();
            Response<S, R> response = new Response<>(this);
            parseResponse(okhttpResponse, response);
            return response;
        } catch (IOException e) {
            // An IOException from a call that was cancelled is rethrown as CancelledException,
            // which tells cancellation apart from other failures.
            if (eCall != null && eCall.isCanceled()) {
                throw new CancelledException(e);
            } else {
                throw e;
            }
        } catch (Exception e) {
            // Any other exception, such as a runtime error from a hook, the body factory or
            // response parsing, is wrapped, so execute only ever throws IOException.
            throw new IOException(e);
        }
    }

    /**
     * 解析okhttp响应
     */
    private void parseResponse(com.squareup.okhttp.Response okhttpResponse, Response<S, R> response) throws IOException {
        // 转换okhttp response
        ResponseHeaders.Builder responseHeadersBuilder = new ResponseHeaders.Builder();
        ResponseHeaders responseHeaders = responseHeadersBuilder.build();
        if (okhttpResponse == null) {
            throw new IOException("okhttpResponse is null");
        }
        // The stream is handed to the Response unread; whoever reads the Response is responsible
        // for closing it.
        InputStream stream = okhttpResponse.body().byteStream();
        long contentLength = okhttpResponse.body().contentLength();
        int code = okhttpResponse.code();

        String protocol = okhttpResponse.protocol().toString();
        String contentEncoding = okhttpResponse.header("Content-Encoding", "");
        InputStream contentStream;
        // 设置读取流
        if ("gzip".equalsIgnoreCase(contentEncoding)) {
            // A gzip Content-Encoding is decoded here, so contentLength may be the compressed size
            // rather than what contentStream yields. Creating the GZIPInputStream reads the gzip
            // header at once, so a bad header fails here.
            contentStream = new GZIPInputStream(new BufferedInputStream(stream, 8 * 1024));
        } else {
            contentStream = new BufferedInputStream(stream, 8 * 1024);
        }

        // 获取头信息
        Headers headers = okhttpResponse.headers();
        if (null != headers && headers.size() > 0) {
            int size;
            // Each value of a repeated header is added on its own, in order.
            for (Map.Entry<String, List<String>> header : headers.toMultimap().entrySet()) {
                String key = header.getKey();
                List<String> list = header.getValue();
                if (list == null || list.isEmpty()) {
                    continue;
                }
                size = list.size();
                for (int i = 0; i < size; i++) {
                    responseHeadersBuilder.add(key, list.get(i));
                }
            }
            // Rebuilt only when headers exist; otherwise the empty instance built at the start is
            // kept, so the Response never gets null headers.
            responseHeaders = responseHeadersBuilder.build();
        }

        String protocolStr = this.toProtocolName(protocol);
        response.setContentStream(contentStream);
        response.setContentLength(contentLength);
        response.setResponseHeaders(responseHeaders);
        response.setCode(code);
        response.setProtocol(protocolStr);
        if (debug) {
            LogUtils.verbose(TAG, "===response==code==" + code + "==protocol==" + protocolStr + "\n" + "==contentLength==" + contentLength);
        }
    }

    /**
     * 转换内部protocol到协议格式
     */
    private String toProtocolName(String protocol) throws IOException {
        if (protocol == null) {
            return "";
        }
        // Protocol.get throws IOException for a name it does not know; for OkHttp's own protocol
        // values the round trip returns the same string, such as http/1.1.
        Protocol enumProtocol = Protocol.get(protocol);
        return enumProtocol.toString();
    }

    private void addHeaders(Request.Builder okhttpRequestBuilder, Map<String, String> headers) {
        // A null map adds nothing; addHeader appends, so a same-named header added earlier is kept
        // as well.
        if (headers == null) return;
        if (headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (debug) {
                    LogUtils.verbose(TAG, "get request header params===key=" + key + "==value==" + value);
                }
                okhttpRequestBuilder.addHeader(key, value);
            }
        }
    }

    /**
     * 执行请求，并同时将返回数据转化成对象
     */
    public R executeForData() throws CheckException, IOException {
        // The Response is not kept; ResponseReader closes its stream if checking or parsing fails.
        return new ResponseReader<S, R>(execute()).read();
    }
}
