/*
 * Declares the presenter contract the card view calls: taking the bookshelf action listener, then
 * reporting checked positions, edit-mode entry and exit, and group selection by book id.
 */
package com.bravadex.tmreader.business.bookshelf.content.card;

import com.bravadex.tmreader.business.bookshelf.BookShelfActionListener;
import com.bravadex.tmreader.business.bookshelf.content.listener.Marker;

public interface CardContract {
    interface CardPresenter extends Marker {
        void setActionListener(BookShelfActionListener actionListener);

        void onItemChecked(int position);

        void onEditModeEnter();

        void onEditModeExit();

        void onGroupSelected(String data);

    }
}
