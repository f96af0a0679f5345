/*
 * Forwards list view actions to an optional BookShelfActionListener. Empty-button clicks exit edit
 * mode, item clicks report a data change, and long presses mark the pressed position as checked.
 */
package com.bravadex.tmreader.business.bookshelf.content.list;

import com.bravadex.tmreader.business.bookshelf.BookShelfActionListener;

public class BookShelfListPresenterImpl implements BookShelfListContract.BookShelfListPresenter {
    /**
     * Stays null until setListener is called, and every callback is silently dropped until then.
     */
    private BookShelfActionListener listener;

    public void setListener(BookShelfActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onEmptyButtonClick() {
        if (listener != null) {
            listener.onEditModeExit();
        }
    }

    @Override
    public void onItemClick() {
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    @Override
    public void onItemLongClick(int position) {
        if (listener != null) {
            listener.onItemChecked(position, true);
        }
    }
}
