package com.bravadex.android.core.imageloader;

import java.util.Map;

/**
 * Request data for a load that needs more than a url: the headers sent with it.
 */
public abstract class ImageRequestInfo {

    public abstract String getUrl();

    public Map<String, String> getHeaders() {
        return null;
    }

    @Override
    public String toString() {
        return getUrl();
    }
}
