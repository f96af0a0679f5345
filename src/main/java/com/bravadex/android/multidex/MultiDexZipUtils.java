/*
 * Computes the CRC32 of an APK's entire bytes, read in 64 KB chunks, so any changed byte gives a
 * different value in almost every case.
 */
package com.bravadex.android.multidex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * Identifies an APK build by the CRC32 of its bytes.
 */
final class MultiDexZipUtils {

    static long getZipCrc(File apk) throws IOException {
        CRC32 crc = new CRC32();
        InputStream in = new FileInputStream(apk);
        try {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                crc.update(buffer, 0, n);
            }
        } finally {
            // Closed in finally, so a failed read still releases the file while its IOException
            // reaches the caller.
            in.close();
        }
        return crc.getValue();
    }
}
