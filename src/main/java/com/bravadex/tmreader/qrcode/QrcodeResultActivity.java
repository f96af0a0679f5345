/*
 * Routes a scanned code to a destination and then finishes at once, so the activity never shows a
 * screen of its own. The text is checked in this order: a web URL opens the browser, then
 * ScanResultHandler gets a chance, then short digit strings open a book detail page. Any text left
 * over goes to QrcodeResultDisplayActivity when config enables it.
 */
package com.bravadex.tmreader.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.tmreader.business.bookdetail.BookDetailActivity;
import com.bravadex.tmreader.common.browser.BrowserActivity;
import com.bravadex.tmreader.common.config.api.ConfigService;
import com.bravadex.tmreader.common.handler.ScanResultHandler;

import java.util.regex.Pattern;

public class QrcodeResultActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String scanResult = intent.getStringExtra(QrcodeScanActivity.EXTRA_SCAN_RESULT);
        boolean isBarcode = intent.getBooleanExtra(QrcodeScanActivity.EXTRA_SCAN_BARCODE, false);
        handleScanResult(scanResult,isBarcode);
        // finish runs straight after dispatch, so the activity ends whether or not any page was
        // started.
        finish();
    }

    private void handleScanResult(String scanResult, boolean isBarcode) {
        if (TextUtils.isEmpty(scanResult)) {
            return;
        } else if (URLUtil.isHttpsUrl(scanResult) || URLUtil.isHttpUrl(scanResult)) {//如果是url 跳转到网页打开，否则展示二维码扫描的信息
            BrowserActivity.startWithUrl(this, scanResult);
        } else {
            // A handler that returns true claims the result. A handler that throws only prints the
            // exception, and the checks below still run.
            try {
                ScanResultHandler handler=new ScanResultHandler(this,scanResult);
                if(handler.handle()){
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only QR codes (not barcodes) of 0 to 10 digits count as book ids. For example,
            // "12345" opens BookDetailActivity, while "12345678901" (11 digits) or any barcode
            // falls to the display branch. Empty text never gets here, since it returned at the
            // top.
            if (!isBarcode && (Pattern.compile("[0-9]*").matcher(scanResult).matches()) && scanResult.length() <= 10) {
                //纯数字且不超过10位，打开书籍详情页
                BookDetailActivity.start(this, scanResult, "", String.valueOf(502));
            } else if (!TextUtils.isEmpty(scanResult) && ServiceManager.getService(ConfigService.class).isScanTextDisplayEnabled()) {
                QrcodeResultDisplayActivity.start(this, scanResult, isBarcode);
            }
        }
    }
}
