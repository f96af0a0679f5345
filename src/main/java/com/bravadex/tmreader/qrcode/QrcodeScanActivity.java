/*
 * Full-screen camera scanner. It forwards its lifecycle to a ScanView and hands each decoded
 * result on to QrcodeResultActivity. setupScanner creates the ScanView and sets it as content
 * after super.onCreate and the hover action bar mode. onResume, onPause and onStop then drive the
 * view, each skipping a null scanView. A successful decode plays a sound and sends the text plus a
 * barcode flag as intent extras. A failure is only logged.
 */
package com.bravadex.tmreader.qrcode;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.bravadex.android.barcode.BarcodeDecoder.BarcodeDecodeListener;
import com.bravadex.android.barcode.BarcodeType;
import com.bravadex.android.barcode.audio.SoundPlayer;
import com.bravadex.android.barcode.decode.DecodeResult;
import com.bravadex.android.barcode.decode.DecodeSource;
import com.bravadex.android.barcode.ui.ScanView;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.app.ActionBar;
import com.bravadex.tmreader.app.ActionBarInterface;
import com.bravadex.tmreader.common.framework.page.ActionBarActivity;
import com.melnetro.android.main.R;

public class QrcodeScanActivity extends ActionBarActivity {
    /**
     * These extra keys are read by QrcodeResultActivity. Renaming either one breaks the handoff.
     */
    public static final String EXTRA_SCAN_BARCODE = "extra_scan_barcode";
    public static final String EXTRA_SCAN_RESULT = "extra_scan_result";
    private ScanView scanView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置actionbar模式为覆盖模式.
        setActionBarMode(ActionBarInterface.ActionBarMode.HOVER);
        // This runs after setActionBarMode, so the title, shadow and transparent background below
        // apply to the hover-mode action bar.
        setupScanner();
    }

    @Override
    public void finish() {
        super.finish();
        // 退出扫描页面，取消切换动画
        overridePendingTransition(0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 开始扫描
        if (scanView != null) {
            // The ScanView is paused and resumed together with the activity.
            scanView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 结束扫描
        if (scanView != null) {
            scanView.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (scanView != null) {
            scanView.onStop();
        }
    }

    private void setupScanner() {
        // The ScanView is the whole content view, with the action bar drawn over it in hover mode.
        scanView = new ScanView(this);
        setContentView(scanView);
        scanView.setOnBarcodeDecodeListener(new BarcodeDecodeListener() {
            @Override
            public boolean onDecodeSuccess(DecodeSource source, DecodeResult result) {
                // 扫描成功，触发回调
                handleDecodeSuccess(result);
                return false;
            }

            @Override
            public boolean onDecodeFailure(DecodeSource source, DecodeResult result) {
                // 扫描失败，触发回调
                handleDecodeFailure(result);
                return false;
            }
        });

        // 设置标题
        setActionBarTitle(getString(R.string.qrcode_title));
        // 隐藏阴影
        showActionBarShadow(false);
        ActionBar actionBar = getBdActionBar();
        // 设置透明背景
        if (actionBar != null) {
            actionBar.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * A null result still launches the next step, with null text, BarcodeType.UNKNOWN and no
     * sound. QrcodeResultActivity then sees empty text and just finishes. isBarcode is true only
     * for BarcodeType.BAR_CODE, so every other type counts as a QR code.
     */
    private void handleDecodeSuccess(DecodeResult result) {
        String text = null;
        BarcodeType barcodeType = BarcodeType.UNKNOWN;
        boolean isBarcode = false;
        if (result != null) {
            text = result.getText();
            barcodeType = result.getBarcodeType();
            isBarcode = barcodeType == BarcodeType.BAR_CODE;
            // 扫描成功时的音效反馈
            SoundPlayer.play(this, com.bravadex.android.barcode.ui.R.raw.qrcode_shutter);
        }
        // 处理结果
        launchResult(text, barcodeType, isBarcode);
    }

    /**
     * 处理结果.
     *
     * @param result      结果
     * @param barcodeType 结果类型
     * @param isBarCode   是否条形码
     */
    protected void launchResult(String result, BarcodeType barcodeType, boolean isBarCode) {

        // Only the text and the barcode flag travel in the intent, and barcodeType is dropped. The
        // scanner is not finished here, so it stays below QrcodeResultActivity.
        Intent intent = new Intent(this, QrcodeResultActivity.class);
        intent.putExtra(EXTRA_SCAN_RESULT, result);
        intent.putExtra(EXTRA_SCAN_BARCODE, isBarCode);
        startActivity(intent);
    }

    protected void handleDecodeFailure(DecodeResult result) {
        // Failures are only logged, and a null result logs an empty text.
        LogUtils.d("QrcodeScanActivity", "扫描失败：text = " + (result != null ? result.getText() : ""));
    }
}
