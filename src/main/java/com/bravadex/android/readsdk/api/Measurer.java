/*
 * Callback that takes four margins and returns a single measured int.
 */
package com.bravadex.android.readsdk.api;

public interface Measurer {

    int measure(int leftMargin, int topMargin, int rightMargin, int bottomMargin);
}
