/*
 * Turns parameters set by a subclass into an OkHttp request body. createBody first runs the
 * prepare hook. It then builds a multipart form from the file map if one is set, otherwise a
 * URL-encoded form from the string map. The setters only store references, so they take effect if
 * called before createBody or from inside prepare, which runs on each createBody call.
 */
package com.bravadex.android.network;

import android.text.TextUtils;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.internal.Util;

import java.io.IOException;
import java.util.Map;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public abstract class RequestBodyFactory<S> {

    private Map<String, String> params;
    private Map<String, FileEntry> fileParams;
    /**
     * Tells buildFormBody whether keys and values are already percent-encoded and must be added as
     * they are.
     */
    private boolean encoded;

    /**
     * 设置表单参数
     *
     * @param encoded true表示name和value已经被ENCODED
     */
    protected void setParams(Map<String, String> params, boolean encoded) {
        this.params = params;
        this.encoded = encoded;
    }

    /**
     * 设置上传文件参数，设置后请求内容为MultiPart，只含这些文件
     */
    protected void setFileParams(Map<String, FileEntry> fileParams) {
        this.fileParams = fileParams;
    }

    /**
     * 构建表单请求内容
     */
    private RequestBody buildFormBody(Map<String, String> params, boolean encoded) {
        FormEncodingBuilder formBuilder = new FormEncodingBuilder();
        // An empty map still yields a form body, just with no fields.
        if (params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                final String key = entry.getKey();
                final String value = entry.getValue();
                if (encoded) {
                    formBuilder.addEncoded(key, value);
                } else {
                    formBuilder.add(key, value);
                }
            }
        }
        return formBuilder.build();
    }

    /**
     * 构造MultiPart请求内容
     */
    private RequestBody buildMultipartBody(Map<String, FileEntry> fileParams) {
        MultipartBuilder multipartBuilder = new MultipartBuilder().type(MultipartBuilder.FORM);

        if (fileParams != null) {
            for (Map.Entry<String, FileEntry> item : fileParams.entrySet()) {
                final String key = item.getKey();
                final FileEntry fileEntry = item.getValue();
                // Null entries are skipped rather than sent as empty parts.
                if (fileEntry != null) {
                    final String contentType = fileEntry.contentType;
                    multipartBuilder.addFormDataPart(key, fileEntry.fileName, new RequestBody() {
                        @Override
                        public MediaType contentType() {
                            // A null or empty content type falls back to the generic binary type.
                            if (!TextUtils.isEmpty(contentType)) {
                                return MediaType.parse(contentType);
                            } else {
                                return MediaType.parse("application/octet-stream");
                            }

                        }

                        @Override
                        public void writeTo(BufferedSink bufferedSink) throws IOException {
                            // Drains the entry's stream and closes it in finally, so each
                            // FileEntry stream can be written into a body only once.
                            Source source = null;
                            try {
                                source = Okio.source(fileEntry.inputStream);
                                bufferedSink.writeAll(source);
                            } finally {
                                Util.closeQuietly(source);
                            }
                        }
                    });
                }
            }
        }
        return multipartBuilder.build();
    }

    /**
     * 创建Body内容
     */
    protected RequestBody createBody(RequestCall request) throws IOException {
        prepare(request);
        // Files take priority: when both maps are set, the string params are ignored.
        if (fileParams != null) {
            return buildMultipartBody(fileParams);
        } else if (params != null) {
            return buildFormBody(params, encoded);
        } else {
            // Neither map being set by the time prepare returns is reported as an I/O failure of
            // the request.
            throw new IOException("params is not set");
        }
    }

    /**
     * 请求之前的准备动作
     */
    protected void prepare(RequestCall request) throws IOException {
    }
}
