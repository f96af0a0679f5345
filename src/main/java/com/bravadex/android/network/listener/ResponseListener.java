/*
 * A single-method listener that receives a raw-typed RequestCall.
 */
package com.bravadex.android.network.listener;

import com.bravadex.android.network.RequestCall;

/**
 * 请求结果的监听器
 */
public interface ResponseListener {
    void onResponse(final RequestCall responseCall);

}
