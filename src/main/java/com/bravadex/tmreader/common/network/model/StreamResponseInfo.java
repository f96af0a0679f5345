/*
 * Result of a stream load: a loaded flag, false until set, and the stream, which stays null when
 * the load failed.
 */
package com.bravadex.tmreader.common.network.model;

import java.io.InputStream;

public class StreamResponseInfo {

    private boolean loaded = false;
    private InputStream mInputStream;

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public InputStream getInputStream() {
        return mInputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.mInputStream = inputStream;
    }
}
