package com.bravadex.android.ui.common.viewpager;

import java.util.LinkedList;

/**
 * A pool of at most capacity views that left a pager, handed out again for new pages.
 */
class ViewRecycler<T> {

    private final int capacity;
    private final LinkedList<T> pool = new LinkedList<>();

    ViewRecycler(int capacity) {
        this.capacity = capacity;
    }

    void put(T item) {
        if (item != null && pool.size() < capacity && !pool.contains(item)) {
            pool.add(item);
        }
    }

    /**
     * A pooled item, or null when the pool is empty.
     */
    T get() {
        return pool.poll();
    }
}
