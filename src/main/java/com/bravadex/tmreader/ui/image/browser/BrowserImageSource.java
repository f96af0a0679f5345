package com.bravadex.tmreader.ui.image.browser;

import android.net.Uri;

/**
 * Where the image browser takes a large image from: a file or content uri.
 */
public final class BrowserImageSource {

    private BrowserImageSource() {
    }

    public static ImageRequest fromUri(Uri uri) {
        return ImageRequest.of(uri);
    }
}
