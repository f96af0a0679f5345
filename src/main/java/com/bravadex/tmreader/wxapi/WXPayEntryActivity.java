/*
 * Second entry activity whose callback handling comes unchanged from WXBaseEntryActivity.
 */
package com.bravadex.tmreader.wxapi;

import android.os.Bundle;

public class WXPayEntryActivity extends WXBaseEntryActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
