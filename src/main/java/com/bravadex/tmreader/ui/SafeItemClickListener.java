/*
 * An item-click listener that forwards a list item click only when ClickUtils.isValidClick accepts
 * it.
 */
package com.bravadex.tmreader.ui;

import android.view.View;
import android.widget.AdapterView;

import com.bravadex.android.utils.ClickUtils;

public abstract class SafeItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The check is made on the parent AdapterView, not the row view. A rejected click is
        // simply dropped, since there is no ignored-click hook here.
        if (ClickUtils.isValidClick(parent)) {
            onValidItemClick(parent, view, position, id);
        }
    }

    public abstract void onValidItemClick(AdapterView<?> parent, View view, int position, long id);
}
