/*
 * Computes SHA-1 digests of files or streams as lowercase hex through DigestUtils.toHex. It
 * returns null for null input, for paths that aren't files and for any read or digest failure.
 */
package com.bravadex.android.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.MessageDigest;

public class Sha1Utils {

    public static String sha1File(File file) {
        if (file == null) {
            return null;
        }

        // Directories and missing paths are rejected, since isFile is false for both.
        if (!file.isFile()) {
            return null;
        }

        try {
            // sha1Stream takes over the stream and closes it.
            return sha1Stream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String sha1Stream(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }

        // Reading in 8 KB chunks until read returns -1 keeps memory use flat for large inputs.
        byte[] buffer = new byte[8192];
        int n = 0;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            while ((n = inputStream.read(buffer)) != -1) {
                md.update(buffer, 0, n);
            }

            byte[] bytes = md.digest();
            return DigestUtils.toHex(bytes, "", false);
        } catch (Exception e) {
        } finally {
            try {
                // The stream is closed even when hashing fails, so callers must not reuse it.
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
