package com.bravadex.tmreader.common.downloads;

import com.melnetro.android.AppConfig;

/**
 * Logging switch of the download handling.
 */
public final class DownloadConfig {
    public static final boolean VERBOSE = AppConfig.DEBUG;
}
