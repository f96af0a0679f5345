/*
 * A view that dims everything around a centred square scan window and outlines it in green,
 * serving as the host of a RepeatedScannerHandler. onResume starts a handler with a new
 * CameraManager only when none is running. onPause and onStop stop it and drop it, so the next
 * onResume starts a fresh one. Each frame's outcome comes back through onDecodeResult and goes to
 * the listener as a success or a failure, and every type of code is requested.
 */
package com.bravadex.android.barcode.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.bravadex.android.barcode.BarcodeDecoder;
import com.bravadex.android.barcode.BarcodeScannerHost;
import com.bravadex.android.barcode.BarcodeType;
import com.bravadex.android.barcode.decode.DecodeResult;
import com.bravadex.android.barcode.decode.DecodeSource;
import com.bravadex.android.barcode.decode.RepeatedScannerHandler;
import com.google.zxing.client.android.camera.CameraManager;

/**
 * The scan screen: the camera preview with a square scan window in the middle, decoded over and
 * over while the view is resumed. Each frame's outcome goes to the listener.
 */
public class ScanView extends View implements BarcodeScannerHost {

    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint();
    private final Rect previewRect = new Rect();
    private RepeatedScannerHandler scannerHandler;
    private BarcodeDecoder.BarcodeDecodeListener listener;

    public ScanView(Context context) {
        super(context);
        // Black at alpha 0x99, about 60 percent opaque.
        maskPaint.setColor(0x99000000);
        framePaint.setColor(Color.GREEN);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
    }

    public void setOnBarcodeDecodeListener(BarcodeDecoder.BarcodeDecodeListener listener) {
        this.listener = listener;
    }

    public void onResume() {
        // The guard keeps a second resume from starting a second handler.
        if (scannerHandler == null) {
            scannerHandler = new RepeatedScannerHandler(this, new CameraManager(getContext()));
            scannerHandler.start();
        }
    }

    public void onPause() {
        stopScanning();
    }

    public void onStop() {
        stopScanning();
    }

    /**
     * Can be called twice; clearing the field lets the next onResume create a new handler.
     */
    private void stopScanning() {
        if (scannerHandler != null) {
            scannerHandler.stop();
            scannerHandler = null;
        }
    }

    @Override
    public void onDecodeResult(DecodeResult result, DecodeSource source) {
        if (listener == null) {
            return;
        }
        if (result != null) {
            listener.onDecodeSuccess(source, result);
        } else {
            listener.onDecodeFailure(source, null);
        }
    }

    @Override
    public BarcodeType getBarcodeType() {
        return BarcodeType.ALL;
    }

    /**
     * A centred square two thirds of the shorter side.
     */
    @Override
    public Rect getPreviewRect() {
        // Example: 1080x1920 gives size 1080*2/3 = 720, left (1080-720)/2 = 180, top (1920-720)/2
        // = 600, so the window is (180,600,900,1320).
        int size = Math.min(getWidth(), getHeight()) * 2 / 3;
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        // One Rect is reused, so every caller gets the same object, overwritten on each call.
        previewRect.set(left, top, left + size, top + size);
        return previewRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = getPreviewRect();
        int width = getWidth();
        int height = getHeight();
        // The top and bottom bands span the full width, and the side bands only the window's
        // height, so no area is darkened twice.
        canvas.drawRect(0, 0, width, rect.top, maskPaint);
        canvas.drawRect(0, rect.bottom, width, height, maskPaint);
        canvas.drawRect(0, rect.top, rect.left, rect.bottom, maskPaint);
        canvas.drawRect(rect.right, rect.top, width, rect.bottom, maskPaint);
        // The 4-pixel stroke is centred on the window's edge.
        canvas.drawRect(rect, framePaint);
    }
}
