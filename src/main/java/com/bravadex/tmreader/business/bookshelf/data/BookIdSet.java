/*
 * Keeps one process-wide set of book ID strings, created lazily by getInstance. Every method locks
 * the instance, so calls from different threads run one at a time. Null or empty IDs are ignored
 * by add and remove and are never reported as contained.
 */
package com.bravadex.tmreader.business.bookshelf.data;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * @description：维护书籍ID
 **/
public class BookIdSet {

    private static BookIdSet instance;
    private Set<String> ids;

    private BookIdSet() {
        ids = new HashSet<>();
    }

    public static synchronized BookIdSet getInstance() {
        if (null == instance) {
            instance = new BookIdSet();
        }
        return instance;
    }

    public synchronized void clear() {
        ids.clear();
    }

    public synchronized boolean contains(String id) {
        if (!TextUtils.isEmpty(id)) {
            return ids.contains(id);
        }
        return false;
    }

    public synchronized void add(String id) {
        if (!TextUtils.isEmpty(id)) {
            ids.add(id);
        }
    }

    public synchronized void remove(String id) {
        if (!TextUtils.isEmpty(id)) {
            ids.remove(id);
        }
    }

    public synchronized Set<String> getIds() {
        // Returns a copy, so callers can iterate or change it without holding the lock or altering
        // the shared set.
        return new HashSet<>(ids);
    }
}
