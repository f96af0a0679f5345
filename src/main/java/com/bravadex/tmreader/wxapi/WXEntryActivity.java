/*
 * Entry activity that inherits all callback handling from WXBaseEntryActivity unchanged.
 */
package com.bravadex.tmreader.wxapi;

import android.os.Bundle;

public class WXEntryActivity extends WXBaseEntryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
