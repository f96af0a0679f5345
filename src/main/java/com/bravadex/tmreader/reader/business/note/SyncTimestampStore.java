/*
 * Keeps each book's last sync usn in the book_note_sync settings, keyed per user and book, and
 * returns "0" when none is stored.
 */
package com.bravadex.tmreader.reader.business.note;

import com.bravadex.tmreader.app.BaseSettings;
import com.bravadex.tmreader.common.account.AccountHelper;

public class SyncTimestampStore extends BaseSettings {

    SyncTimestampStore() {
        super("book_note_sync");
    }

    public String getUsn(String bookId) {
        return getString(buildKey(bookId), "0");
    }

    public void setUsn(String bookId, long timestamp) {
        setString(buildKey(bookId), String.valueOf(timestamp));
    }

    private String buildKey(String bookId) {
        // For user u1 and book b9, the key is update_time_u1_b9.
        return String.format("update_time_%1$s_%2$s", AccountHelper.getUserId(), bookId);
    }
}
