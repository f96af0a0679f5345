package com.bravadex.tmreader.app;

import android.text.TextUtils;

import com.bravadex.android.utils.AppUtils;
import com.bravadex.tmreader.common.settings.AppSettings;

/**
 * What the app remembers across its versions and launches: whether the intro has been shown,
 * whether this is the first launch of the install, and the channel (place id) it was first
 * installed from.
 */
public class VersionStore extends BaseSettings {

    private static final String KEY_INTRO_SHOWN = "app_introduction_shown";
    private static final String KEY_INSTALLED_VERSION = "installed_version_code";
    private static final String KEY_FIRST_PLACE_ID = "first_place_id";

    private static VersionStore instance;

    /**
     * True when no version was stored before this process: a fresh install.
     */
    private final boolean firstLaunch;

    private VersionStore() {
        super("version_store");
        firstLaunch = getInt(KEY_INSTALLED_VERSION, -1) == -1;
        setInt(KEY_INSTALLED_VERSION, AppUtils.getVersionCode());
    }

    public static synchronized VersionStore getInstance() {
        if (instance == null) {
            instance = new VersionStore();
        }
        return instance;
    }

    public boolean isAppIntroductionShown() {
        return getBoolean(KEY_INTRO_SHOWN, false);
    }

    public void setAppIntroductionShown(boolean shown) {
        setBoolean(KEY_INTRO_SHOWN, shown);
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    /**
     * The place id of the first launch, kept from then on whatever channel later updates use.
     */
    public String getFirstPlaceId() {
        String id = getString(KEY_FIRST_PLACE_ID, null);
        if (TextUtils.isEmpty(id)) {
            id = AppSettings.getPlaceId();
            if (!TextUtils.isEmpty(id)) {
                setString(KEY_FIRST_PLACE_ID, id);
            }
        }
        return id;
    }
}
