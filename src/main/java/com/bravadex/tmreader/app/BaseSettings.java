/*
 * Reads and writes single keys of a SharedPreferences file named at construction, looked up from
 * the application context on every call. Subclasses pass their file name and build typed accessors
 * on these getters and setters.
 */
package com.bravadex.tmreader.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named SharedPreferences file of the app; subclasses add typed getters over their own keys.
 */
public class BaseSettings {

    private final String name;

    public BaseSettings(String name) {
        this.name = name;
    }

    /**
     * Needs BaseApplication's app context to be set; the same name always maps to the same private
     * preferences file.
     */
    protected SharedPreferences getPreferences() {
        return BaseApplication.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultVal) {
        return getPreferences().getString(key, defaultVal);
    }

    public void setString(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a following get
        // sees the value before the write ends.
        getPreferences().edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultVal) {
        return getPreferences().getInt(key, defaultVal);
    }

    public void setInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultVal) {
        return getPreferences().getBoolean(key, defaultVal);
    }

    public void setBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public void removeKey(String key) {
        getPreferences().edit().remove(key).apply();
    }
}
