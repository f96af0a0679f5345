/*
 * Implements SizeChangeHandler by returning false for every size change and doing nothing else.
 */
package com.bravadex.android.readsdk.view;

import com.bravadex.android.readsdk.api.SizeChangeHandler;

public class NoOpTouchHandler implements SizeChangeHandler {
    @Override
    public boolean onSizeChanged(int w, int h, int oldw, int oldh) {
        return false;
    }
}
