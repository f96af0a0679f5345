/*
 * Shows scanned text as a single centered TextView, titled by whether it came from a barcode or a
 * QR code. A "复制" action bar item copies that text to the clipboard. The start method writes the
 * extras that onCreate reads back.
 */
package com.bravadex.tmreader.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.bravadex.android.utils.ClipboardUtils;
import com.bravadex.tmreader.app.ActionBar;
import com.bravadex.tmreader.app.ActivityUtils;
import com.bravadex.tmreader.business.personal.AboutActivity;
import com.bravadex.tmreader.common.framework.page.ActionBarActivity;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.ui.menu.MenuItem;

/**
 * 二维码扫描后，结果的提示存放在这里
 */
public class QrcodeResultDisplayActivity extends ActionBarActivity {
    private String mText;

    /**
     * The keys "scan_text" and "scan_type" must match the keys read in onCreate.
     */
    public static void start(Activity context, String scanResult, boolean isBarcode) {
        Intent intent=new Intent(context,QrcodeResultDisplayActivity.class);
        intent.putExtra("scan_text",scanResult);
        intent.putExtra("scan_type",isBarcode);
        ActivityUtils.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean debug = com.melnetro.android.AppConfig.DEBUG;
        new AboutActivity();
        // The title is set before super.onCreate.
        Intent intent = getIntent();
        if(intent!=null){
            boolean isBarcode = intent.getBooleanExtra("scan_type", false);
            setTitle((isBarcode ? "条形码" : "二维码") + " 扫描结果");
        }
        super.onCreate(savedInstanceState);
        // The whole screen is this one TextView, built in code, so no layout file is involved.
        TextView tv = new TextView(this);
        tv.setTextColor(getResources().getColor(com.melnetro.android.main.R.color.common_text_color_light));
        tv.setBackgroundColor(getResources().getColor(com.melnetro.android.main.R.color.color_window));
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        if (intent != null) {
            mText = intent.getStringExtra("scan_text");
            tv.setText(mText);
        }
        setContentView(tv);
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar bdActionBar) {
        // Id 100 must match the check in onOptionsMenuItemSelected. setKeepOpen(true) is passed to
        // the menu item.
        MenuItem item = new MenuItem(this, 100, "复制");
        item.setKeepOpen(true);
        bdActionBar.addMenuItem(item);
        super.onCreateOptionsMenuItems(bdActionBar);
    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem item) {
        if(item.getItemId()==100){
            // With a null or empty text, nothing is copied and no toast appears.
            if (!TextUtils.isEmpty(mText)) {
                ClipboardUtils.getInstance(this).setText(mText);
                ToastHelper.showText("复制成功");

            }
        }
        // The superclass is called for every item, including the copy item.
        super.onOptionsMenuItemSelected(item);
    }
}
