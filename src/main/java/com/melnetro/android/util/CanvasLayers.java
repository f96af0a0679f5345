/*
 * Passes the layer bounds, paint and flags to Canvas.saveLayer unchanged. It returns the save
 * count that a later restoreToCount needs.
 */
package com.melnetro.android.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Canvas.saveLayer with the old save flags, which newer platforms no longer take.
 */
@SuppressWarnings("deprecation")
public class CanvasLayers {

    public static int saveLayer(Canvas canvas, float left, float top, float right, float bottom,
                                Paint paint, int saveFlags) {
        return canvas.saveLayer(left, top, right, bottom, paint, saveFlags);
    }

    public static int saveLayer(Canvas canvas, RectF bounds, Paint paint, int saveFlags) {
        return canvas.saveLayer(bounds, paint, saveFlags);
    }
}
