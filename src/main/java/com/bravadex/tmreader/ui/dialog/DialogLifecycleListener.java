/*
 * Callbacks that LifecycleDialog invokes after it shows and after it dismisses.
 */
package com.bravadex.tmreader.ui.dialog;

import android.app.Dialog;

public interface DialogLifecycleListener {

    void onDialogShown(Dialog dialog);

    void onDialogDismissed(Dialog dialog);
}
