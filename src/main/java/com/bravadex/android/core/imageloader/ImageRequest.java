package com.bravadex.android.core.imageloader;

import com.bravadex.android.core.imageloader.api.LoadCallback;
import com.bravadex.android.core.imageloader.options.LoadOptions;

import java.util.Map;

/**
 * One load in the engine: the caller's data, the cache key and url read from it, and who is told
 * of the result.
 */
public class ImageRequest {

    public final Object data;
    public final String key;
    final Map<String, String> headers;
    final ImageCallback imageCallback;
    final LoadCallback loadCallback;
    final LoadOptions options;

    ImageRequest(Object data, ImageCallback imageCallback, LoadCallback loadCallback, LoadOptions options) {
        this.data = data;
        this.key = ImageEngine.keyOf(data);
        this.headers = data instanceof ImageRequestInfo ? ((ImageRequestInfo) data).getHeaders() : null;
        this.imageCallback = imageCallback;
        this.loadCallback = loadCallback;
        this.options = options;
    }
}
