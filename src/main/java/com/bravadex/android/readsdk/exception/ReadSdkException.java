/*
 * Root of the SDK's exceptions; extending IOException makes it checked and catchable as
 * IOException.
 */
package com.bravadex.android.readsdk.exception;

import java.io.IOException;

public class ReadSdkException extends IOException {
    public ReadSdkException(String message) {
        super(message);
    }

    public ReadSdkException(String message, Throwable cause) {
        super(message, cause);
    }
}
