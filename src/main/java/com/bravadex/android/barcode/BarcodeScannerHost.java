package com.bravadex.android.barcode;

import android.graphics.Rect;

import com.bravadex.android.barcode.decode.DecodeResult;
import com.bravadex.android.barcode.decode.DecodeSource;

/**
 * What a scanner handler asks of the view it scans for: what to look for, where, and whom to tell.
 */
public interface BarcodeScannerHost {

    /**
     * @param result null when the frame held no code
     */
    void onDecodeResult(DecodeResult result, DecodeSource source);

    BarcodeType getBarcodeType();

    /**
     * The part of the preview to decode, in view pixels.
     */
    Rect getPreviewRect();

    int getWidth();

    int getHeight();
}
