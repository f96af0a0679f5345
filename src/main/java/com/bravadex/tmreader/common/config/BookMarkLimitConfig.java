/*
 * Keeps server-sent settings in a preferences store named "prefs_config_settings", shared by the
 * config and dynconfig actions. saveConfig writes each JSON value as a string under a
 * "config_key_" prefix. The getInt and getBoolean overrides parse those strings back, so
 * getBookmarkMaxLimit reads the server value or 500.
 */
package com.bravadex.tmreader.common.config;

import com.bravadex.tmreader.app.BaseSettings;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 书签限制
 *
 */
public class BookMarkLimitConfig extends BaseSettings {

    private static BookMarkLimitConfig instance;

    protected BookMarkLimitConfig(String name) {
        super(name);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized BookMarkLimitConfig getInstance() {
        if (instance == null) {
            instance = new BookMarkLimitConfig("prefs_config_settings");
        }
        return instance;
    }

    /**
     * 书籍的书签最大数目
     */
    public int getBookmarkMaxLimit() {
        return getInt("config_key_bookmarkMaxLimit", 500);
    }

    void saveConfig(JSONObject config) {
        // Each key becomes "config_key_" plus the JSON key, for example bookmarkMaxLimit with
        // value 200 is saved as "200" under config_key_bookmarkMaxLimit. A later save with the
        // same key overwrites the earlier one.
        Iterator<String> iterator = config.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = config.optString(key);
            setString("config_key_" + key, value);
        }
    }

    @Override
    public int getInt(String key, int defaultValue) {
        // A missing key reads back the default itself. A stored value that does not parse, such as
        // "abc", also yields the default, so getBookmarkMaxLimit then returns 500.
        return parseInt(getString(key, String.valueOf(defaultValue)), defaultValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        // Boolean.parseBoolean yields true only for "true" in any letter case; any other stored
        // text reads as false.
        return parseBooleanSafe(getString(key, String.valueOf(defaultValue)), defaultValue);
    }

    private boolean parseBooleanSafe(String value, boolean def) {
        try {
            return Boolean.parseBoolean(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    private int parseInt(String value, int def) {
        int d = def;
        try {
            d = Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }
}
