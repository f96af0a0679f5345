/*
 * Keeps, in the "booklabel_sync" settings, each user's last server update time per book as a
 * string that defaults to "0", plus one label color.
 */
package com.bravadex.tmreader.reader.business.bookmark;

import com.bravadex.tmreader.app.BaseSettings;
import com.bravadex.tmreader.common.account.AccountHelper;

public class LabelSyncSettings extends BaseSettings {

    public LabelSyncSettings() {
        super("booklabel_sync");
    }

    public String getUpdateTime(String bookId) {
        return getString(buildKey(bookId), "0");
    }

    public void setUpdateTime(String bookId, long updateTime) {
        setString(buildKey(bookId), String.valueOf(updateTime));
    }

    /**
     * Putting the user id in the key keeps the times of different accounts apart; user u1 and book
     * b9 give "update_time_u1_b9".
     */
    private String buildKey(String bookId) {
        return String.format("update_time_%1$s_%2$s", AccountHelper.getUserId(), bookId);
    }

    public int getLabelColor() {
        return getInt("label_color", 0);
    }

    public void setLabelColor(int color) {
        setInt("label_color", color);
    }

}
