/*
 * Contracts between list rows and their host: rows accept a selected state, and the host adds a
 * select-mode query to ItemCallbacks.ItemListener.
 */
package com.bravadex.tmreader.business.bookshelf.content.list.item;

import com.bravadex.tmreader.business.bookshelf.content.listener.ItemCallbacks;

public interface ListItemContract {

    interface ItemView<DataType> {
        /**
         * 当前条目的选中状态
         */
        void setSelected(boolean selected);
    }

    public interface ListItemHost extends ItemCallbacks.ItemListener {
        /**
         * 是否是编辑模式
         */
        boolean isSelectMode();
    }
}
