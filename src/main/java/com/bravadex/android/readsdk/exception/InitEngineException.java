package com.bravadex.android.readsdk.exception;

/**
 * Thrown when the engine rejects its initialisation or a configuration; the code is the engine's.
 */
public class InitEngineException extends ReadSdkException {

    private final int errorCode;

    public InitEngineException(int errorCode) {
        super("init engine failed: " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
