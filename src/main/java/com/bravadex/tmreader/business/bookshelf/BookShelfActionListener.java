/*
 * Callbacks the bookshelf fires for edit mode, item checks, group selection and data changes.
 */
package com.bravadex.tmreader.business.bookshelf;

public interface BookShelfActionListener {
    void onEditModeEnter();

    void onEditModeExit();

    void onItemChecked(int selectedCount, boolean isAllChecked);

    void onGroupSelected(String title);

    void onDataChanged();
}
