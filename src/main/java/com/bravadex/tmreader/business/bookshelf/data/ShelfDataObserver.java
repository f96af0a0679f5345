/*
 * Declares the callback that announces bookshelf data changes with a policy type.
 */
package com.bravadex.tmreader.business.bookshelf.data;

public interface ShelfDataObserver {
    /**
     * 数据变更接口
     */
    interface DataChangeListener {
        void onDataChanged(int policyType);
    }
}
