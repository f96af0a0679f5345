/*
 * Callback contract that reports a selected position and says whether a position is selectable.
 */
package com.bravadex.tmreader.business.bookshelf.content.listener;

public interface ItemCallbacks {
    interface ItemListener {
        void onItemSelected(int position);

        boolean isItemSelectable(int position);
    }
}
