/*
 * A click listener that passes each click to ClickUtils.isValidClick and then routes it to
 * onValidClick or onIgnoredClick.
 */
package com.bravadex.tmreader.ui;

import android.view.View;

import com.bravadex.android.utils.ClickUtils;

public abstract class SafeClickListener implements View.OnClickListener {

    /**
     * final, so subclasses cannot bypass the check. They implement onValidClick and may override
     * the empty onIgnoredClick.
     */
    @Override
    public final void onClick(View v) {
        if (ClickUtils.isValidClick(v)) {
            onValidClick(v);
        } else {
            onIgnoredClick(v);
        }
    }

    public abstract void onValidClick(View v);

    public void onIgnoredClick(View v) {

    }
}
