/*
 * Key-value settings for notice popup counts and closed flags, stored through BaseSettings under
 * the name below.
 */
package com.bravadex.tmreader.business.notice;

import com.bravadex.tmreader.app.BaseSettings;

public class NoticePrefs extends BaseSettings {

    public NoticePrefs() {
        super(PREFERENCES_NAME);
    }

    private static final String PREFERENCES_NAME = "prefs_notice_settings";
}
