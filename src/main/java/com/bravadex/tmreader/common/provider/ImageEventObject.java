/*
 * Carries one image result to event listeners: the request's query string, the image Uri, and one
 * of the status codes below.
 */
package com.bravadex.tmreader.common.provider;

import android.net.Uri;

import com.melnetro.android.NoProGuard;

/**
 * 图片处理完后，对外通知的EventObject
 *
 */
public class ImageEventObject implements NoProGuard {

    public Uri uri;

    public String query;

    public static final int STATUS_LOADING = 0;

    public static final int STATUS_SUCCEED = 1;

    public static final int STATUS_FAILED = 2;

    public static final int STATUS_ERROR = 3;

    public int status;
}
