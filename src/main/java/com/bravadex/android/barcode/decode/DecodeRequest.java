package com.bravadex.android.barcode.decode;

import android.graphics.Rect;

import com.bravadex.android.barcode.BarcodeType;

/**
 * One frame to decode: what to look for, the frame (filled in by the camera), the part of it to
 * look in, and its size.
 */
public class DecodeRequest {

    public final BarcodeType barcodeType;
    public byte[] data;
    public final Rect rect;
    public final int width;
    public final int height;

    public DecodeRequest(BarcodeType barcodeType, byte[] data, Rect rect, int width, int height) {
        this.barcodeType = barcodeType;
        this.data = data;
        this.rect = rect;
        this.width = width;
        this.height = height;
    }
}
