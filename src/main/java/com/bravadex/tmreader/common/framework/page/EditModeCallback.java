/*
 * Callbacks for an edit mode: an action button click, a select-all toggle with its new state, and
 * cancel.
 */
package com.bravadex.tmreader.common.framework.page;

import android.view.View;

public interface EditModeCallback {

    public void onActionButtonClicked(View view);

    public void onSelectedAllClicked(boolean isSelectedAll);

    public void onCancelEditClick();
}
