package com.melnetro.android.common.file;

import com.bravadex.android.utils.FileIoUtils;
import com.melnetro.android.common.security.SignChecker;

import java.io.File;
import java.io.InputStream;

public class FileHelper {

    /** Writes the stream into dest; returns the bytes written (-1 on a write error). */
    public static long copyStream(File dest, InputStream in) {
        return FileIoUtils.saveStreamToFile(in, dest);
    }

    /** True when the computed sha1 equals the expected one. */
    public static boolean verifySha1(String expectedSha1, String sha1) {
        return SignChecker.isSameSign(expectedSha1, sha1);
    }
}
