package com.bravadex.android.utils;

/**
 * The name some callers use for FileIoUtils.readAssetAsString.
 */
public final class AssetUtils {

    public static String readAsset(String assetFile) {
        return FileIoUtils.readAssetAsString(assetFile);
    }
}
