/*
 * Network and stream helpers: recognising HTTP URLs, checking whether the active network is
 * available, closing streams while swallowing errors, and copying one stream into another. The
 * connectivity check goes through getActiveNetworkInfo, which yields null when there is no
 * context, no service or no active network.
 */
package com.bravadex.android.core.imageloader.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Patterns;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NetUtils {

    public static boolean isHttpUrl(String url) {
        boolean result = false;
        if (TextUtils.isEmpty(url)) {
            return result;
        }
        if (Patterns.WEB_URL.matcher(url).matches()) {
            result = true;
        } else {
            url = url.toLowerCase();
            result = !TextUtils.isEmpty(url)
                    && (url.startsWith("http://") || url
                    .startsWith("https://"));
        }
        return result;
    }

    public static boolean isNetworkConnected(final Context ctx) {
        boolean ret = false;
        NetworkInfo networkInfo = getActiveNetworkInfo(ctx);
        if (networkInfo != null) {
            // Reports whether the active network is available; it is false whenever no network
            // info could be obtained.
            ret = networkInfo.isAvailable();
        }
        return ret;
    }

    private static NetworkInfo getActiveNetworkInfo(final Context ctx) {
        if (ctx == null) {
            return null;
        }

        // The application context is used for the service lookup.
        ConnectivityManager connectivity = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return null;
        }

        return connectivity.getActiveNetworkInfo();
    }

    /**
     * 安全关流
     */
    public static void closeSafely(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // Failures from close are printed and swallowed, so callers never see them.
                e.printStackTrace();
            }
        }
    }

    public static long copyStream(InputStream input, OutputStream output) {
        long ret = 0;
        if (input == null || output == null) {
            return ret;
        }
        try {
            byte[] buffer = new byte[3072];
            int count = 0;
            // The loop ends when read returns -1 or 0; neither stream is closed here, so the
            // caller owns both.
            while ((count = input.read(buffer)) > 0) {
                output.write(buffer, 0, count);
                ret += count;
            }

            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException returns 0 even when some bytes were already written, so the result
            // cannot tell a partial copy from empty input; null arguments also give 0.
            return 0L;
        }
        return ret;
    }
}
