/*
 * Handles a share callback Intent. Its "params" query parameter is read only when the scheme is
 * "tmallreader" and the host is "external" or SHARE_BACK_HOST, and is then handed to ShareHelper
 * on the main handler, after which the activity closes itself.
 */
package com.melnetro.android.core.external.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.melnetro.android.AppConfig;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.share.ShareHelper;

/**
 * 第三方分享的回调处理界面.
 */
public class ShareBackActivity extends Activity {
    private static final boolean DEBUG = AppConfig.DEBUG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String scheme = intent.getScheme();

        Uri uri = intent.getData();

        String host = uri != null ? uri.getHost() : null;
        // Stays the empty string when the scheme or host does not match, and that empty value is
        // still passed on for handling.
        String params = "";
        if (TextUtils.equals("tmallreader", scheme)
                && uri != null
                && (TextUtils.equals("external", host)
                || TextUtils.equals(ShareConstants.SHARE_BACK_HOST, host))) {
            params = uri.getQueryParameter("params");
        }

        handleParams(params);
    }

    private void handleParams(final String params) {
        // Posting defers the work until onCreate has returned. The finally block closes the
        // activity even if handleResult throws.
        MelneTroApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    ShareHelper.handleResult(ShareBackActivity.this, params);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    finish();
                }
            }
        });
    }
}
