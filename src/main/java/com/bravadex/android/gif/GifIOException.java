package com.bravadex.android.gif;

import java.io.IOException;

/**
 * The data is no GIF the decoder can read.
 */
public class GifIOException extends IOException {

    public GifIOException(String message) {
        super(message);
    }
}
