/*
 * Called when the rationale closes; the activity then makes the request.
 */
package com.bravadex.android.permission.process;

public interface DismissListener {

    void onDismiss();
}
