/*
 * Builds a text layout from one static call that forwards every setting to StaticLayout.Builder.
 * The class keeps no state and cannot be instantiated.
 */
package com.bravadex.android.readsdk.widget;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * Builds the StaticLayout of a text view.
 */
final class TextLayoutFactory {

    private TextLayoutFactory() {
    }

    static Layout createLayout(CharSequence text, int start, int end, TextPaint paint, int width,
                               Layout.Alignment alignment, float spacingMult, float spacingAdd,
                               boolean includePad, TextUtils.TruncateAt ellipsize, int ellipsizedWidth,
                               int maxLines) {
        // StaticLayout.Builder exists only from API level 23. Its setLineSpacing takes the added
        // spacing first and the multiplier second, so spacingAdd and spacingMult swap places here.
        return StaticLayout.Builder.obtain(text, start, end, paint, width)
                .setAlignment(alignment)
                .setLineSpacing(spacingAdd, spacingMult)
                .setIncludePad(includePad)
                .setEllipsize(ellipsize)
                .setEllipsizedWidth(ellipsizedWidth)
                .setMaxLines(maxLines)
                .build();
    }
}
