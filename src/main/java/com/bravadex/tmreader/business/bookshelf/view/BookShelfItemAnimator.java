package com.bravadex.tmreader.business.bookshelf.view;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

/**
 * Item animator of the shelf lists (card and list mode).
 */
public class BookShelfItemAnimator extends DefaultItemAnimator {
    /**
     * @param recyclerView the list it animates (the caller also sets it there)
     */
    public BookShelfItemAnimator(RecyclerView recyclerView) {
    }

    /**
     * The listener is called once the running animations end, at once when none runs. Returns
     * whether animations are running.
     */
    public boolean setFinishListener(ItemAnimatorFinishedListener listener) {
        return isRunning(listener);
    }
}
