/*
 * Declares integer top and left getters for reporting a position.
 */
package com.bravadex.android.readsdk.widget;

interface PositionProvider {

    int getTop();

    int getLeft();
}
