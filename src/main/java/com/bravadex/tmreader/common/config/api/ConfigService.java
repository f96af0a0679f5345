package com.bravadex.tmreader.common.config.api;

/**
 * Switches of the server-pushed app config, published through the ServiceManager.
 */
public interface ConfigService {

    /** Whether a scanned code that is no link or book id is shown as text. */
    boolean isScanTextDisplayEnabled();
}
