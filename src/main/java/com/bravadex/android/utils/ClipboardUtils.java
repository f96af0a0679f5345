/*
 * Puts plain text on the system clipboard through one of two implementations chosen once by
 * getInstance. On API level 11 and later it uses android.content.ClipboardManager with a ClipData;
 * on older levels it uses the deprecated android.text.ClipboardManager. The public setText only
 * forwards to the chosen implementation, which is fixed for the life of the instance.
 */
package com.bravadex.android.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

public class ClipboardUtils {

    private final ClipboardImpl impl;

    @SuppressWarnings("deprecation")
    public static ClipboardUtils getInstance(Context context) {
        // The check runs at run time, so the newer clipboard classes are only touched on devices
        // that have them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return new ClipboardUtils(new HoneycombClipboard(context));
        } else {
            return new ClipboardUtils(new LegacyClipboard(context));
        }
    }

    private ClipboardUtils(ClipboardImpl impl) {
        this.impl = impl;
    }

    /**
     * Lets both clipboard back ends share one setText call, so callers never see which one is in
     * use.
     */
    private interface ClipboardImpl {

        void setText(CharSequence str);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static class HoneycombClipboard implements ClipboardImpl {

        private ClipboardManager clipboardManager = null;

        @SuppressLint("ServiceCast")
        public HoneycombClipboard(Context context) {
            clipboardManager = (ClipboardManager) context.getSystemService
                    (Context.CLIPBOARD_SERVICE);
        }

        @Override
        public void setText(CharSequence str) {
            // If the service lookup returned null, the text is silently dropped.
            if (clipboardManager == null) {
                return;
            }

            // The first argument is the clip's label, not its type; newPlainText sets the MIME
            // type itself.
            ClipData clip = ClipData.newPlainText("text/plain", str);
            clipboardManager.setPrimaryClip(clip);
        }
    }

    @SuppressWarnings("deprecation")
    private static class LegacyClipboard implements ClipboardImpl {

        private android.text.ClipboardManager clipboardManager = null;

        public LegacyClipboard(Context context) {
            clipboardManager = (android.text.ClipboardManager) context.getSystemService(Context
                    .CLIPBOARD_SERVICE);
        }

        @Override
        public void setText(CharSequence str) {
            // Unlike the newer implementation, this one does no null check before use.
            clipboardManager.setText(str);
        }
    }

    public void setText(CharSequence str) {
        impl.setText(str);
    }
}
