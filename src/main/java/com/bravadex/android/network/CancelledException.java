/*
 * Wraps an IOException to mark that the request failed because its call was cancelled.
 */
package com.bravadex.android.network;

import java.io.IOException;

/**
 * 请求调用处抛出的cancel异常
 */
public class CancelledException extends IOException {
    public CancelledException(IOException e) {
        super(e);
    }
}
