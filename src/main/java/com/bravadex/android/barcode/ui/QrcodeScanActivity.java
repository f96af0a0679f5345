/*
 * Shows a full-screen ScanView, passes the resume, pause and stop lifecycle calls on to it, and
 * turns each successful decode into a call to the overridable onBarcodeResult hook. Failures go
 * nowhere. A subclass overrides onBarcodeResult to act on the text, the barcode type and whether
 * it is a one-dimensional code.
 */
package com.bravadex.android.barcode.ui;

import android.app.Activity;
import android.os.Bundle;

import com.bravadex.android.barcode.BarcodeDecoder;
import com.bravadex.android.barcode.BarcodeType;
import com.bravadex.android.barcode.audio.SoundPlayer;
import com.bravadex.android.barcode.decode.DecodeResult;
import com.bravadex.android.barcode.decode.DecodeSource;

public class QrcodeScanActivity extends Activity {

    private ScanView scanView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scanView = new ScanView(this);
        setContentView(scanView);

        // Only the success callback does any work. Both callbacks return false.
        scanView.setOnBarcodeDecodeListener(new BarcodeDecoder.BarcodeDecodeListener() {
            @Override
            public boolean onDecodeSuccess(DecodeSource source, DecodeResult result) {
                onBarcodeDecoded(result);
                return false;
            }

            @Override
            public boolean onDecodeFailure(DecodeSource source, DecodeResult result) {
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        scanView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        scanView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        scanView.onStop();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations turns off the transition when the activity closes.
        overridePendingTransition(0, 0);
    }

    /**
     * With a null result the hook receives null text, UNKNOWN and false, and no shutter sound
     * plays. A non-null result plays the sound before the hook runs.
     */
    private void onBarcodeDecoded(DecodeResult result) {
        String text = null;
        BarcodeType barcodeType = BarcodeType.UNKNOWN;
        boolean barcodeTypeIsBarCode = false;
        if (result != null) {
            text = result.getText();
            barcodeType = result.getBarcodeType();
            barcodeTypeIsBarCode = barcodeType == BarcodeType.BAR_CODE;
            SoundPlayer.play(this, R.raw.qrcode_shutter);
        }
        onBarcodeResult(text, barcodeType, barcodeTypeIsBarCode);
    }

    /**
     * Does nothing by default. Subclasses override it to use the decoded text.
     */
    protected void onBarcodeResult(String text, BarcodeType barcodeType, boolean barcodeTypeIsBarCode) {
    }

}
