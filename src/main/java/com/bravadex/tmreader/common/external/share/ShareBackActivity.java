/*
 * Entry activity for tmallreader links. It reads the params query parameter only when the host is
 * "external" or ShareConstants.openAppHost. It then posts that value to OpenHandler.dispatchJump
 * on the main handler and finishes itself.
 */
package com.bravadex.tmreader.common.external.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.jump.OpenHandler;
import com.melnetro.android.AppConfig;

public class ShareBackActivity extends Activity {
    private static final boolean DEBUG = AppConfig.DEBUG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String scheme = intent.getScheme();
        Uri uri = intent.getData();

        String host = uri != null ? uri.getHost() : null;

        boolean shouldDispatchParams = TextUtils.equals("tmallreader", scheme) &&
                uri != null &&
                (TextUtils.equals("external", host) ||
                        TextUtils.equals(ShareConstants.openAppHost, host));
        // Any other scheme or host, or a missing URI, dispatches an empty string instead.
        String params = "";
        if (shouldDispatchParams) {
            params = uri.getQueryParameter("params");
        }
        dispatchParams(params);
    }

    private void dispatchParams(final String params) {
        MelneTroApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    OpenHandler.dispatchJump(ShareBackActivity.this, params);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // finish runs in finally, so the activity closes even when dispatchJump
                    // throws.
                    finish();
                }
            }
        });
    }
}
