/*
 * Reads the free block count and block size of a StatFs as longs, using the long getters from API
 * 18 and widening the int getters below it; multiply the two to get free bytes.
 */
package com.bravadex.android.utils.b;

import android.os.Build;
import android.os.StatFs;

public class StatFsUtils {

    public static long availableBlockCount(StatFs statFs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return statFs.getAvailableBlocksLong();
        } else {
            return statFs.getAvailableBlocks();
        }
    }

    public static long blockSizeBytes(StatFs statFs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return statFs.getBlockSizeLong();
        } else {
            return statFs.getBlockSize();
        }
    }
}
