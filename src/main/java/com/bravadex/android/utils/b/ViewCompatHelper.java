/*
 * Wraps three View and Canvas calls whose usable form depends on the platform, choosing by
 * Build.VERSION.SDK_INT or by catching the failure, so callers need no version checks of their
 * own.
 */
package com.bravadex.android.utils.b;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class ViewCompatHelper {

    @SuppressWarnings("deprecation")
    public static void removeGlobalLayoutListener(ViewTreeObserver viewTreeObserver,
            ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
        // removeOnGlobalLayoutListener exists only from API 16; older releases offer just
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener);
        } else {
            viewTreeObserver.removeGlobalOnLayoutListener(onGlobalLayoutListener);
        }
    }

    @SuppressWarnings("deprecation")
    public static void setLayerTypeCompat(ViewGroup target, boolean useHardwareLayer) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below M the flag only toggles the animation cache, so the two branches do not have
            // the same effect.
            target.setLayerType(useHardwareLayer ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE, null);
        } else {
            target.setAnimationCacheEnabled(useHardwareLayer);
        }
    }

    public static void clipPathSafely(Canvas canvas, Path path, Region.Op op) {
        try {
            // If the canvas cannot clip to a path, the exception is dropped and drawing goes on
            // unclipped.
            canvas.clipPath(path, op);
        } catch (UnsupportedOperationException ignore) {}
    }
}
