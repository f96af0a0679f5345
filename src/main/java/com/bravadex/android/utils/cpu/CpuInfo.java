package com.bravadex.android.utils.cpu;

/**
 * The name some callers use for utils.c.CpuInfo, with its two values under their names.
 */
public final class CpuInfo {

    public final String processor;
    public final String features;

    private CpuInfo(com.bravadex.android.utils.c.CpuInfo info) {
        processor = info.processorIds;
        features = info.featureFlags;
    }

    public static CpuInfo getInstance() {
        return new CpuInfo(com.bravadex.android.utils.c.CpuInfo.getInstance());
    }
}
