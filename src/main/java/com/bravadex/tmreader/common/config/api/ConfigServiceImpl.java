package com.bravadex.tmreader.common.config.api;

import com.bravadex.tmreader.common.config.BookMarkLimitConfig;

/**
 * Reads the switches from the config that the "config"/"dynconfig" actions save.
 */
public class ConfigServiceImpl implements ConfigService {

    @Override
    public boolean isScanTextDisplayEnabled() {
        return BookMarkLimitConfig.getInstance().getBoolean("config_key_scanTextDisplay", true);
    }
}
