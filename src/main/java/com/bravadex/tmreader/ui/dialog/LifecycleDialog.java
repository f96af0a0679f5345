/*
 * A Dialog that reports its show and dismiss to the context it was created with, when that context
 * implements DialogLifecycleListener; otherwise it behaves as a plain Dialog. The context is
 * checked once, at construction.
 */
package com.bravadex.tmreader.ui.dialog;

import android.app.Dialog;
import android.content.Context;

public class LifecycleDialog extends Dialog {

    private DialogLifecycleListener lifecycleListener;

    public LifecycleDialog(Context context,
                           int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        if (context instanceof DialogLifecycleListener) {
            lifecycleListener = (DialogLifecycleListener) context;
        }
    }

    @Override
    public void show() {
        // The callback runs only after super.show() returns, so an exception there skips it.
        super.show();
        if (lifecycleListener != null) {
            lifecycleListener.onDialogShown(this);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (lifecycleListener != null) {
            lifecycleListener.onDialogDismissed(this);
        }
    }
}
