/*
 * Callbacks for bookshelf page selection and refresh requests.
 */
package com.bravadex.tmreader.business.bookshelf;

public interface BookShelfPageListener {
    void onPageSelected(int position);

    void onRefresh();
}
