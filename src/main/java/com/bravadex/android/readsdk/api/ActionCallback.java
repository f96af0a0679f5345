package com.bravadex.android.readsdk.api;

import com.bravadex.android.readsdk.exception.ReadSdkException;

/**
 * Result callback of an asynchronous operation.
 */
public interface ActionCallback {

    /** Called when the operation failed. */
    void onError(ReadSdkException error);

    /** Called when the operation succeeded. */
    void onSuccess();
}
