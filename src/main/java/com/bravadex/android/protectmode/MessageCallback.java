/*
 * Lets the host app receive user-facing messages instead of the default Toast.
 */
package com.bravadex.android.protectmode;

public interface MessageCallback {

    void show(CharSequence message);
}
