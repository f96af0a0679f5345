package com.bravadex.tmreader.common.handler;

import android.content.Context;
import android.net.Uri;

import com.bravadex.tmreader.common.jump.OpenHandler;

/**
 * Opens a scanned app link (tmallreader://...) inside the app. Any other text is left to the
 * caller.
 */
public class ScanResultHandler {
    private final Context context;
    private final String scanResult;

    public ScanResultHandler(Context context, String scanResult) {
        this.context = context;
        this.scanResult = scanResult;
    }

    /** True when the scanned text was an app link and has been opened. */
    public boolean handle() {
        if (!"tmallreader".equals(Uri.parse(scanResult).getScheme())) {
            return false;
        }
        OpenHandler.dispatchUri(context, scanResult);
        return true;
    }
}
