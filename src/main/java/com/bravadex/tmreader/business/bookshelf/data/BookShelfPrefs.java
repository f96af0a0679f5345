/*
 * Stores three user-tip values in the settings group named book_shelf through BaseSettings; the
 * getters return an empty string or 0 when nothing has been saved.
 */
package com.bravadex.tmreader.business.bookshelf.data;

import com.bravadex.tmreader.app.BaseSettings;

public class BookShelfPrefs extends BaseSettings {

    /**
     * The constructor is public, so other instances over the same group can exist alongside the
     * shared one.
     */
    public BookShelfPrefs() {
        super("book_shelf");
    }

    private static BookShelfPrefs sInstance;

    /**
     * Double-checked lazy creation: the lock is taken only while the instance is still null.
     */
    public static BookShelfPrefs getInstance() {
        if (sInstance == null) {
            synchronized(BookShelfPrefs.class) {
                if (sInstance == null) {
                    sInstance = new BookShelfPrefs();
                }
            }
        }
        return sInstance;
    }

    public String getUserTipDate() {
        return getString("user_tip_date", "");
    }

    public void setUserTipDate(String userTipDate) {
        setString("user_tip_date", userTipDate);
    }

    public int getUserTipCount() {
        return getInt("user_tip_count", 0);
    }

    public void setUserTipCount(int userTipCount) {
        setInt("user_tip_count", userTipCount);
    }

    public String getUserTipLast() {
        return getString("user_tip_last", "");
    }

    public void setUserTipLast(String userTipLast) {
        setString("user_tip_last", userTipLast);
    }
}
