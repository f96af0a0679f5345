/*
 * A full-screen view whose only content is its background color; ProtectModeUtils adds it as the
 * overlay window.
 */
package com.bravadex.android.protectmode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

class ProtectModeView extends View {

    public ProtectModeView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        int color = ProtectModeSdk.getColor();
        // The configured color is used unless it equals opaque white, the default that means
        // "unset"; then the library's resource color applies.
        if (color != 0xFFFFFFFF) {
            setBackgroundColor(color);
        } else {
            setBackgroundColor(context.getResources().getColor(R.color.protect_mode_color));
        }
    }

    private Paint mPaint = null;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
