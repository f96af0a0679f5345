/*
 * Declares the presenter callbacks that the bookshelf list view forwards user actions to, plus two
 * event constants for a full-item click and a full-item long click.
 */
package com.bravadex.tmreader.business.bookshelf.content.list;

import com.bravadex.tmreader.business.bookshelf.content.listener.Marker;

public interface BookShelfListContract {
    interface BookShelfListPresenter extends Marker {
        /**
         * 点击空视图按钮
         */
        void onEmptyButtonClick();

        /**
         * 点击条目
         */
        void onItemClick();

        /**
         * 长按条目
         */
        void onItemLongClick(int position);
    }


    enum SelfCommonEvent {
        FULL_ITEM_CLICK,
        FULL_ITEM_LONG_CLICK
    }
}
